package shape;

/**
 * State of the multiply-with-carry generator ApiClient uses to shuffle its key: a new RandomSeed
 * restarts it from the two seeds.
 */
public final class RandomSeed {
    public static long stateZ;
    public static long stateW;

    public RandomSeed(int seedZ, int seedW) {
        stateZ = seedZ;
        stateW = seedW;
    }

    /**
     * Pads bits with "0" to 32 characters, on the left when padLeft is set, else on the right.
     * Longer strings are returned as they are.
     */
    public static String padBinary(String bits, boolean padLeft) {
        StringBuilder zeros = new StringBuilder();
        for (int i = bits.length(); i < 32; i++) {
            zeros.append('0');
        }
        return padLeft ? zeros + bits : bits + zeros;
    }
}
