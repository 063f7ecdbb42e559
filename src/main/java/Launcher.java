/*
 * Entry point that hands the command-line arguments unchanged to Drarania.main.
 */
import drarania.Drarania;

public class Launcher {
    public static void main(String[] args) {
        Drarania.main(args);
    }
}
