package brinotix.com.cast.cache;

public class InputState {
    boolean option0;
    boolean option1;
    boolean option2;
    boolean option3;
    int port = 0;

    /** Packs the four flags into decimal digits, with the port above them. */
    public int encode() {
        // With option0 and option2 set and port 2, this gives 1 + 100 + 20000 = 20101.
        return (option0 ? 1 : 0) +
            (option1 ? 10 : 0) +
            (option2 ? 100 : 0) +
            (option3 ? 1000 : 0) +
            port * 10000;
    }
}
