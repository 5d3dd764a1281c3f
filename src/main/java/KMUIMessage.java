/*
 * Carries one widget event: the widget id, one of the three message codes, an index, an object and
 * an optional text in opt; vMessages is a static Vector that all callers share.
 */
import java.util.Vector;

public class KMUIMessage
{
	final static int MESSAGE_PRESSED		= 0;
	final static int MESSAGE_INITITATED		= 1;
    final static int MESSAGE_CHANGED        = 2;

    public static Vector vMessages = new Vector();

    public String idWidget;
    public int message;
    public int index;
    public Object instance;
    public String opt;
    
    /**
     * Leaves opt null; the five-argument form sets it.
     */
    KMUIMessage( String idWidget, int message, int index, Object instanceObject )
    {
        this.idWidget = idWidget;
        this.message = message;
        this.index = index;
        this.instance = instanceObject;
    }
    
    KMUIMessage( String idWidget, int message, int index, Object instanceObject, String opt )
    {
        this.idWidget = idWidget;
        this.message = message;
        this.index = index;
        this.instance = instanceObject;
        this.opt = opt;
    }    
    
}
