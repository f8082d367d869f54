// Stand-in for Minecraft's HolderSet (net.minecraft.core): an ordered set of holders, optionally a named tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default Optional<Holder<T>> getRandomElement(RandomSource random) {
        return size() == 0 ? Optional.empty() : Optional.of(get(random.nextInt(size())));
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(new ArrayList<>(holders));
    }

    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> mapper, E... values) {
        List<Holder<T>> list = new ArrayList<>();
        for (E value : values) list.add(mapper.apply(value));
        return new Direct<>(list);
    }

    static <T> Direct<T> empty() {
        return new Direct<>(List.of());
    }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public int size() { return contents().size(); }
        @Override public Holder<T> get(int index) { return contents().get(index); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }

        @Override
        public boolean contains(Holder<T> holder) {
            // This stub decides membership by scanning its list, matching the same holder or any
            // holder whose value is the same object, whereas Minecraft's named sets ask whether
            // the holder itself is bound to the set's tag.
            for (Holder<T> h : contents()) if (h == holder || h.value() == holder.value()) return true;
            return false;
        }
    }

    class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override protected List<Holder<T>> contents() { return contents; }

        @Override public String toString() { return "DirectSet" + contents; }
    }

    /** The members of one tag; the registry rebinds them when the host fills tags. */
    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }
        public TagKey<T> key() { return key; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override protected List<Holder<T>> contents() { return contents; }

        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
