package gnu.getopt;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class b_2 {

    protected String a;
    protected int b;
    protected StringBuffer c;
    protected int d;
    private ResourceBundle e = PropertyResourceBundle.getBundle(
        "gnu/getopt/MessagesBundle", Locale.getDefault());

    public b_2(String name, int hasArg, StringBuffer flag, int val) {
        if (hasArg != 0 && hasArg != 1 && hasArg != 2) {
            Object[] args = { Integer.valueOf(hasArg).toString() };
            throw new IllegalArgumentException( MessageFormat.format(
                e.getString("getopt.invalidValue"), args));
        }
        
        this.a = name;
        this.b = hasArg;
        this.c = flag;
        this.d = val;
    }

    public final String a() {
        return a;
    }
}
