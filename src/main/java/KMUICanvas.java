import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
  * Canvas stub with empty painting and empty text and image lookups.
  */
public class KMUICanvas extends Canvas{
	
	/**
	 * Every lookup returns an empty string, and painting draws nothing.
	 */
	public KMUICanvas(){
		super();
	}
	
	public void paint(Graphics g){
		
	}
		
	public String getText(String key){
		return "";
	}
	
	public String getImage(String key){
		return "";
	}
}
