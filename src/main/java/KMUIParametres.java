 /**
  * Mutable set of layout and appearance settings for one widget, where -1 or null marks a value as
  * unset; the widget constructor rejects some unset values and fills in others, and a panel writes
  * the screen fields before building each child.
  */
 public class KMUIParametres
 {
  public String name = null;
  
  public int prefX = -1;
  public int prefY = -1;
  
  public int posH = -1;
  public int posV = -1;
  
  public int prefW = -1;
  public int prefH = -1;
  public int w100 = -1;
  public int h100 = -1;
  public int margin = -1;
  public int marginColor = -1;
  public int color = -1;
  public int selectedColor;
  
  public int filled = -1;
  public int memory = -1;
  
  public int screenW = -1;
  public int screenH = -1;
  public int initScreenY;
  public int initScreenX = -1;
  
  // ImageDescription
  public String bitmap;
  public String bitmap2;
  
  // (buttonlist) array of strings for images filenames
  public String rightImages; 
  public String leftImages;
  public String checkedImages;
  public String uncheckedImages;
  
  
  // Selected additional parameter
  public int fillSelectedColor;
  
  // (buttonlist) temporary field
  public int tmp1;
  public int tmp2;
  public int tmp3;
  public int tmp4;
  public String tmp5;
  
  /**
   * posH accepts LEFT, RIGHT or CENTER and posV accepts TOP, BOOTOM or CENTER; any other value
   * besides -1 makes the widget constructor throw.
   */
  static final int POS_LEFT = 0;
  static final int POS_RIGHT = 1;
  static final int POS_TOP = 2;
  static final int POS_BOOTOM = 3;
  static final int POS_CENTER = 4;
  
  public KMUIParametres()
  {
   this.initScreenY = -1;
   this.fillSelectedColor = -1;
   this.bitmap = null;
   this.rightImages = null;
   this.leftImages = null;
   this.checkedImages = null;
   this.uncheckedImages = null;
   this.tmp1 = -1;
   this.tmp2 = -1;
   this.tmp3 = -1;
   this.tmp4 = -1;
   this.tmp5 = null;
  }
  
  /**
   * Only the string references are cleared; numeric fields keep their values.
   */
  public void delete()
  {
   this.name = null;
   this.tmp5 = null;
   this.bitmap = null;
   this.bitmap2 = null;
   this.checkedImages = null;
   this.leftImages = null;
   this.rightImages = null;
   this.uncheckedImages = null;
  }
 
 }
