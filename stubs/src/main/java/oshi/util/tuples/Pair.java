// Stand-in for OSHI's Pair (oshi.util.tuples): an immutable pair, as Advanced Loot Info returns it.
package oshi.util.tuples;

public class Pair<A, B> {
    private final A a;
    private final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() { return a; }
    public B getB() { return b; }
}
