// Stand-in for Lost Cities' ILostCityInformation (mcjty.lostcities.api): city data of one dimension.
package mcjty.lostcities.api;

public interface ILostCityInformation {
    /** The sphere covering the block column, or null. */
    ILostSphere getSphere(int x, int z);
}
