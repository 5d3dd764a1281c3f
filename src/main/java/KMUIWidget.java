/*
 * Base widget: the constructor checks the parameters and computes size and position, and the other
 * methods are defaults that do nothing or return 0, which subclasses override to paint and to take
 * keys and focus.
 */
import javax.microedition.lcdui.Graphics;

// A container is also a widget

public class KMUIWidget
{
 public int x;
 public int y; 
 public int w;
 public int h;
  
 /**
  * Starts true; a subclass paint clears it after drawing its one-time background.
  */
 protected boolean firstRun;
 protected boolean focusable = false;
 protected boolean focused = false;
 protected boolean initialized = false;
 
 public KMUIParametres param;
 
 /**
  * Size comes from the percentage fields and then the explicit ones, so prefW wins; with screenW
  * 120, w100 50 gives w 60. Position follows the same order, posH or posV first and then prefX or
  * prefY; CENTER puts a 60-wide widget on a 128-wide screen at x 34.
  */
 public KMUIWidget(KMUIParametres param)throws Exception
 {
  this.firstRun = true;
  if (param == null) throw new Exception("Invalid param");
  if (param.name == null) throw new Exception("Invalid param");
  if (param.screenH == -1 || param.screenW == -1) throw new Exception("Invalid param");
  if (param.initScreenY == -1 || param.initScreenX == -1) throw new Exception("Invalid param");
  
  if (param.w100 != -1) this.w = param.screenW*param.w100/100;
  if (param.h100 != -1) this.h = param.screenH*param.h100/100;
  
  if (param.prefW != -1) this.w = param.prefW;
  if (param.prefH != -1) this.h = param.prefH;
  
  if (this.w == -1 || this.h == -1) throw new Exception("Invalid param");
  if (param.posH != -1)
  {
    if (param.posH == KMUIParametres.POS_LEFT) this.x = 0;
    else if (param.posH ==KMUIParametres. POS_RIGHT) this.x = param.screenW-this.w;
    else if (param.posH == KMUIParametres.POS_CENTER) this.x = (param.screenW>>1)-(this.w>>1);
    else throw new Exception("Invalid param");
  }
  if (param.posV != -1)
  {
    if (param.posV == KMUIParametres.POS_TOP) this.y = 0;
    else if (param.posV == KMUIParametres.POS_BOOTOM) this.y = param.screenH-this.h;
    else if (param.posV == KMUIParametres.POS_CENTER) this.y = (param.screenH>>1)-(this.h>>1);
    else throw new Exception("Invalid param");
  }
  if (param.prefX != -1) this.x = param.prefX;
  if (param.prefY != -1) this.y = param.prefY;
  if (this.x == -1 || this.y == -1) throw new Exception("Invalid param");
  
  // Only a margin of exactly 1 gets a default white margin colour; color defaults to 0, and a
  // bitmap forces memory to 1.
  if (param.margin == 1 && param.marginColor == -1)
   param.marginColor = 0xFFFFFF;
  if (param.color == -1) param.color = 0;
  if (param.bitmap != null) param.memory = 1;
  this.param = param;
  this.initialized = true;
 }
 
 public int keyPressed(int gameaction)
 {
  return 0;
 }
 
 /**
  * set next focusable component when pressing down.
  * @return this (0) if can´t do it, other value if focus can be set on any component.
  */
 public int setFocusDownwards()
 {
  return 0;
 }	
	
 /**
  * same as setFocusDownwards, but upwards
  */
 public int setFocusUpwards(){return 0;}

 /*** Sets the lost focus attribute. ***/
 public void retrieveFocus()
 {
  this.focused = false;
 }

 public void paint(Graphics g){}
 
 /** 
  * Any container has to call this method
  * @return int
  * @throws Exception
  */
 public int init()throws Exception
 {
  return 0;
 }
 
 public void delete()
 {
  // Clears the parameter strings and drops param, so any later call that reads param throws
  // NullPointerException.
  this.param.delete();
  this.param = null;
  System.gc();
 }
}
