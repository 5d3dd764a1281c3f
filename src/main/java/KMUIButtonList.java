/*
 * Lays out and draws a vertical column of equal-height text buttons, keeping one focused
 * (selected) index and one checked index, and queues a message when the focused button is pressed.
 * init reads the label string and the sizes from param, stretches the element height to fit every
 * button, and, when param.memory is 1, draws one button background once into image. paint reads
 * that state and, for each button, draws the background, half of the check image and the clipped,
 * wrapped label. keyPressed, the focus methods and the setters change selected and checked, and
 * set firstRun where a fresh draw is needed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI button list element.
 */
public class KMUIButtonList extends KMUIWidget { 

    /**
     * Background of one button, drawn once by init; with two bitmaps it is 2*w wide, with the
     * unfocused half at x 0 and the focused half at x w.
     */
    private Image image;
    /**
     * Two check states side by side: the left half is unchecked and the right half is checked, and
     * paint copies one half.
     */
    private Image checkedImage;
	
	/**
	 * Only its param.color is read, to fill the two-bitmap background before the bitmaps are tiled
	 * onto it.
	 */
	private KMUIPanel panel;
    
	private int buttonHeight; // Height of a single button.
	
	
    private int selected; // Selected button.
    private int checked; // Checked button.
    
    /**
     * Index before the latest up or down move; the focus methods reset it.
     */
    private int lastSelected;
    /**
     * Value of checked before the latest setChecked call.
     */
    private int lastChecked;
   
    /**
     * Widths cut from the label area: the left image, the right image, and one check state (half
     * the check image). They stay 0 when the image is absent.
     */
    private int marginLeftIm;
    private int marginRightIm;
    private int marginCheckedIm;
	
	/**
	 * Localized labels, one per button, from top to bottom.
	 */
	private String[] texts;
    private int[] textsY; // Text Y position.
    
    /**
     * Constructor.
     * @param panel UI element container.
     * @param param Elements parametres.
     */
    KMUIButtonList(KMUIPanel panel, KMUIParametres param) throws Exception {
       super(param);
       // Only stored here; all sizing waits for init.
       this.panel=panel;
    }
	
    /**
     * Element inizialization.
     * @return Bottom coordinate of the element.
     */
    public int init() throws Exception {
		super.init ();
		
		// In single-image mode, focusable also turns on the margin frame and the selection
		// highlight.
		if (param.filled == 1) {
			focusable = true;
		}
		
		// No button is highlighted until a focus method picks one.
		selected=-1;
						
		// tmp1 and tmp2 are the bitmap margins, tmp3 is the button count and tmp4 is the gap
		// between buttons. Negative values are rejected.
		if (param.tmp1<0 || param.tmp2<0 || param.tmp3<0 || param.tmp4<0) {
			throw new Exception ("ivalid params");
		}
		
		if (param.tmp5==null) {
			throw new Exception ("ivalid params");
		}
		
		texts = new String [param.tmp3];
		textsY = new int [param.tmp3];
		
		// Button texts are separated by '$'.
		int dollar = param.tmp5.indexOf ("$");
		// Each '$' ends one label key. For "A$B$C" the loop stores A and B, and the tail C is
		// stored after it, giving a count of 3. The loop cuts param.tmp5 in place, so afterwards
		// it holds only the last key.
		int textCount = 0;
		while (dollar!=-1) {
			texts[textCount] = KMUILanguage.getText(param.tmp5.substring (0, dollar));
			
			param.tmp5 = param.tmp5.substring (dollar+1);
			dollar = param.tmp5.indexOf ("$");
			textCount++;
		}
		
		// The text after the last '$' is the final label, or the whole string when there is no
		// '$'; an empty tail still counts as a label.
		texts[textCount] = KMUILanguage.getText(param.tmp5);
		
		textCount++;		
			
		// The number of labels must equal tmp3 exactly.
		if (textCount != param.tmp3) {
			throw new Exception ("ivalid params");
		}
		
		// Up to here h is one button's height; from here on it is the height of the whole list.
		buttonHeight = h;
		// For example, 3 buttons of 20 with a gap of 4 give 3*20+2*4 = 68.
		h = param.tmp3 * h + (param.tmp3-1)*param.tmp4;
		
		if (param.prefY != -1) {
			y = param.prefY;
		}
		
		// posV runs after prefY, so it overrides it. For example, centring a height of 68 on a
		// screen height of 320 gives y = 160-34 = 126.
		if (param.posV != -1) {
			if (param.posV == 0) {
				y=0;
			} 
			else if (param.posV == 1) {
				y = param.screenH-h;
			}
			else if (param.posV==KMUIParametres.POS_CENTER) {
				y=(param.screenH>>1)-(h>>1);
			} 			
		}
		
		// With any other memory value nothing is prerendered, checkedImage stays null and the
		// image margins stay 0, so paint draws only the labels.
		if (param.memory == 1) {
			// Unfocused and focused backgrounds built side by side from the bitmaps.
			if (param.bitmap!=null && param.bitmap2!=null) {
				image = Image.createImage (w<<1, buttonHeight);
				Graphics g = image.getGraphics ();
				g.setColor(panel.param.color);
				g.fillRect (0, 0, w<<1, h);
				
				Image imtmp = Image.createImage(KMUILanguage.getImage(param.bitmap));
				Image imtmp2 = Image.createImage(KMUILanguage.getImage(param.bitmap2));
												
				int margx = param.tmp1; // Left and right margin.
				int margy = param.tmp2; // Top and bottom margin.
							
				// Each margin pair must leave at least one middle pixel, in the widget and in both
				// bitmaps. This also keeps ttmp at least 1 below, so the division is never by
				// zero.
				if (w<(margx<<1)+1) {
					throw new Exception ("Invalid param");
				}
			
				if (buttonHeight<(margy<<1)+1) {
					throw new Exception ("Invalid param");
				}
				
				// ivalid size
				if (imtmp.getWidth()<(margx<<1)+1) {
					throw new Exception ("Invalid param");
				}
				if (imtmp2.getWidth()<(margx<<1)+1) {
					throw new Exception ("Invalid param");
				}
				if (imtmp.getHeight()<(margy<<1)+1) {
					throw new Exception ("Invalid param");
				}
				if (imtmp2.getHeight()<(margy<<1)+1) {
					throw new Exception ("Invalid param");
				}

				// The middle strip of each bitmap is tiled across the widget's middle at that
				// bitmap's own middle width, the unfocused one from x 0 and the focused one from
				// x w; with a widget middle of 100 and a bitmap middle of 30, three whole copies
				// fill 90 and a 10-pixel partial copy fills the rest.
				int t = w - (margx<<1);
				for (int k=0;k<2;k++) {
					Image im = (k==0) ? imtmp : imtmp2;
					int ttmp = im.getWidth()-(margx<<1);
					if (t>ttmp) {
						int d = t/ttmp;
						int acum = 0;
						for (int i=0;i<d;i++) {
							g.drawRegion (im, margx, 0, ttmp, buttonHeight, 0, k*w+margx+acum, 0, 0);
							acum+=ttmp;
						}
						int left = t-acum;
						if (left>0){
							g.drawRegion (im, margx, 0, left, buttonHeight, 0, k*w+margx+acum, 0, 0);
						}
					} else {
						// The bitmap's middle is at least as wide as the widget's middle, so one
						// copy cropped to t fills it.
						g.drawRegion (im, margx, 0, t, buttonHeight, 0, k*w+margx, 0, 0);		
					}
				}
				
				// The left and right margin strips of each bitmap are copied last, over the edges
				// of their own half.
				g.drawRegion (imtmp, 0, 0, margx, buttonHeight, 0, 0, 0, 0);
				g.drawRegion (imtmp, imtmp.getWidth()-margx, 0, margx, buttonHeight, 0, w-margx, 0, 0);	
				g.drawRegion (imtmp2, 0, 0, margx, buttonHeight, 0, w, 0, 0);
				g.drawRegion (imtmp2, imtmp2.getWidth()-margx, 0, margx, buttonHeight, 0, (w<<1)-margx, 0, 0);	
				imtmp=null;
				imtmp2=null;
				// Drops the source bitmaps and requests a collection before more images are
				// loaded.
				System.gc();
				
				if (param.leftImages!=null) {
					Image tmpLeft = Image.createImage(KMUILanguage.getImage(param.leftImages));
					// Centred vertically: with a background 30 high and an image 16 high, ph =
					// 15-8 = 7.
					int ph = (image.getHeight()>>1)-(tmpLeft.getHeight()>>1);				
					g.drawImage(tmpLeft, 0, ph, 0);
					// Drawn at the left edge of both halves, so it shows whether or not the button
					// is focused.
					g.drawImage(tmpLeft, w, ph, 0);
					
					marginLeftIm = tmpLeft.getWidth();
					
					tmpLeft = null;
				}
				
				if (param.rightImages!=null) {
					Image tmpRight = Image.createImage(KMUILanguage.getImage(param.rightImages));
					int pw = (image.getWidth()>>1)-tmpRight.getWidth();
					int ph = (image.getHeight()>>1)-(tmpRight.getHeight()>>1);
					
					// The right image goes at the far right of the unfocused half, then of the
					// focused half, so it shows whether or not the button is focused.
					g.drawImage(tmpRight, pw, ph, 0);
					pw = image.getWidth()-tmpRight.getWidth();
					g.drawImage(tmpRight, pw, ph, 0);				
					marginRightIm = tmpRight.getWidth();
										
					tmpRight = null;
				}
				
				if (param.checkedImages!=null) {
					checkedImage = Image.createImage(KMUILanguage.getImage(param.checkedImages));       

					// One state is half the width of the check image.
					marginCheckedIm = checkedImage.getWidth()/2;
				}
			}
			else {
				// One w-wide background is shared by every button; paint draws focus over it
				// instead.
				image = Image.createImage(w, buttonHeight);
				Graphics g = image.getGraphics ();
				
				g.setColor(param.color);
				g.fillRect (0, 0, w, buttonHeight);
				
				// Fills everything with marginColor, then refills only the inner rectangle inset
				// by margin, leaving a frame margin pixels thick. With margin 2 and a 100x30
				// button, the inner rectangle is 96x26 at (2,2).
				if (focusable){
					g.setColor(param.marginColor);
					g.fillRect (0, 0, w, buttonHeight);
					
					g.setClip(param.margin, param.margin, w-(param.margin<<1), buttonHeight-(param.margin<<1));
					
					g.setColor(param.color);
					g.fillRect (0, 0, w, buttonHeight);	
					
					// Restores the full clip so the images below are not cut off.
					g.setClip(0, 0, w, buttonHeight);
				}
						
				if (param.leftImages!=null) {
					Image tmpLeft = Image.createImage(KMUILanguage.getImage(param.leftImages));
					int ph = (image.getHeight()>>1)-(tmpLeft.getHeight()>>1);				
					g.drawImage(tmpLeft, 0, ph, 0);
					
					marginLeftIm = tmpLeft.getWidth();
					
					tmpLeft = null;					
				}
				
				if (param.rightImages!=null) {
					Image tmpRight = Image.createImage(KMUILanguage.getImage(param.rightImages));
					int pw = (image.getWidth()>>1)-tmpRight.getWidth();
					int ph = (image.getHeight()>>1)-(tmpRight.getHeight()>>1);
					
					// Flush with the right edge of the single background.
					pw = image.getWidth()-tmpRight.getWidth();
					g.drawImage(tmpRight, pw, ph, 0);				
					
					marginRightIm = tmpRight.getWidth();
										
					tmpRight = null;
				}
				
				if (param.checkedImages!=null) {
					checkedImage = Image.createImage(KMUILanguage.getImage(param.checkedImages));       

					marginCheckedIm = checkedImage.getWidth()/2;
				}
			}
		}
		
		// Text wrap width excludes the check, left and right images and both margins, as paint
		// wraps it, and textsY centres each wrapped text vertically inside one button.
		int ww = w-marginCheckedIm-marginLeftIm-marginRightIm-(param.margin<<1);
		for (int i = 0; i < param.tmp3; i++) {               
			int yy=KMUIFont.getHeightWrappedString(null, texts[i], 0, 0, ww, param.posH==KMUIParametres.POS_CENTER);			
			// Centres the wrapped label: with a button 30 high and text 12 high, the offset is
			// 15-6 = 9.
			textsY[i] = (buttonHeight>>1) - (yy>>1);               
        } 
         
		// The bottom edge, which the caller can use to place the next element.
		return y+h;        
    }
    
	/**
     * Element painting method.
     * @param g Graphics object.
     */
    public void paint(Graphics g) {     
		if (!initialized) return;
		// An unfocused list draws only once per firstRun request, because firstRun is cleared just
		// below.
		if (!focused && !firstRun) return;
		
		firstRun=false;			
		
		// The caller's clip is saved so it can be restored after each label's own clip.
		int xc=g.getClipX();
		int yc=g.getClipY();
		int wc=g.getClipWidth();
		int hc=g.getClipHeight();
		
		if (param.memory == 1) {
            // Offset of the current button inside the list; each step adds buttonHeight+tmp4.
            int yy = 0;
            
			if (param.bitmap!=null && param.bitmap2!=null) {
				for (int i = 0; i < param.tmp3; i++) {
					// Without filled, no background is drawn here, only the checks and the labels.
					if (param.filled == 1) {
						// The selected button takes the focused half (source x w), and the others
						// take the unfocused half.
						if (i==selected){
							// Focus image
							g.drawRegion (image, w, 0, w, buttonHeight, 
											 0, param.initScreenX+x, param.initScreenY+y+yy, 0);       
						} else {
							// Don't focus image
							g.drawRegion (image, 0, 0, w, buttonHeight, 
											 0, param.initScreenX+x, param.initScreenY+y+yy, 0);       
						}
					}
					
					if (checkedImage!=null) {
						// The checked button shows the right half of the check image and the
						// others show the left half, placed just after the left image.
						if (i==checked) {
							g.drawRegion (checkedImage, (checkedImage.getWidth()>>1), 0, 
									 checkedImage.getWidth()/2, checkedImage.getHeight(), 
									 0, param.initScreenX+x+marginLeftIm, param.initScreenY+y+yy, 0);       
						} else {
							g.drawRegion (checkedImage, 0, 0, 
									 checkedImage.getWidth()/2, checkedImage.getHeight(), 
									 0, param.initScreenX+x+marginLeftIm, param.initScreenY+y+yy, 0);       
						}                                					
					}
					  
					// Text
					int sx  = param.initScreenX+x+param.margin+marginLeftIm+marginCheckedIm;
					// Matches ww in init. For example, with w 100, margin 2, left image 10, check
					// half 12 and right image 8, the text starts 24 pixels in and is 100-34 = 66
					// wide.
					int sw  = w-(param.margin+marginLeftIm+marginCheckedIm + param.margin+marginRightIm);
					int sh	= buttonHeight-(param.margin<<1);
					// The clip keeps a long wrapped label inside its own button.
					g.setClip(sx, param.initScreenY+y+yy, sw, sh);
					KMUIFont.drawWrappedString(g, texts[i], sx, 
							param.initScreenY+y+yy+textsY[i], sw, param.posH==KMUIParametres.POS_CENTER); 				
					// Restored before the next button or the caller draws again.
					g.setClip(xc, yc, wc, hc);

					

					yy += buttonHeight + param.tmp4;
				} 
			}
			else {
				 for (int i = 0; i < param.tmp3; i++) {
					// The same background is drawn for every button, and the selection is drawn
					// over it.
					g.drawImage (image, param.initScreenX+x, param.initScreenY+y+yy, 0);
						
					if (i==selected && focusable) {
						// A negative fillSelectedColor skips the fill, leaving only the outline.
						if (param.fillSelectedColor > -1) {
							g.setColor(param.fillSelectedColor);
							g.fillRect(param.initScreenX+x, param.initScreenY+y+yy, w, buttonHeight);
						}
						g.setColor(param.selectedColor);
						// drawRect covers width+1 by height+1 pixels, so w-1 and buttonHeight-1
						// keep the outline inside the button.
						g.drawRect(param.initScreenX+x, param.initScreenY+y+yy, w-1, buttonHeight-1);
					}
					
					if (checkedImage!=null) {
						if (i==checked) {
							g.drawRegion (checkedImage, (checkedImage.getWidth()>>1), 0, 
									 checkedImage.getWidth()/2, checkedImage.getHeight(), 
									 0, param.initScreenX+x+marginLeftIm, param.initScreenY+y+yy, 0);  
							
							
						} else {
							g.drawRegion (checkedImage, 0, 0, 
									 checkedImage.getWidth()/2, checkedImage.getHeight(), 
									 0, param.initScreenX+x+marginLeftIm, param.initScreenY+y+yy, 0);       
						}                                					
					}
					  
					int sx  = param.initScreenX+x+param.margin+marginLeftIm+marginCheckedIm;
					int sw  = w-(param.margin+marginLeftIm+marginCheckedIm + param.margin+marginRightIm);
					int sh	= buttonHeight-(param.margin<<1);
					g.setClip(sx, param.initScreenY+y+yy, sw, sh);
					KMUIFont.drawWrappedString(g, texts[i], sx, 
							param.initScreenY+y+yy+textsY[i], sw, param.posH==KMUIParametres.POS_CENTER); 				
					g.setClip(xc, yc, wc, hc);
					
					yy += buttonHeight + param.tmp4;
				}
			}
        } 
		else {
			// Without a prerendered background, only the check and the label are drawn for each
			// button.
			int yy=0;
			for (int i=0;i<param.tmp3;++i){												
				if (checkedImage!=null) {
					if (i==checked) {
						g.drawRegion (checkedImage, (checkedImage.getWidth()>>1), 0, 
								 checkedImage.getWidth()/2, checkedImage.getHeight(), 
								 0, param.initScreenX+x+marginLeftIm, param.initScreenY+y+yy, 0);       
					} else {
						g.drawRegion (checkedImage, 0, 0, 
								 checkedImage.getWidth()/2, checkedImage.getHeight(), 
								 0, param.initScreenX+x+marginLeftIm, param.initScreenY+y+yy, 0);       
					}                                					
				}
				                    				
				int sx  = param.initScreenX+x+param.margin+marginLeftIm+marginCheckedIm;
				int sw  = w-(param.margin+marginLeftIm+marginCheckedIm + param.margin+marginRightIm);
				int sh	= buttonHeight-(param.margin<<1);
				g.setClip(sx, param.initScreenY+y+yy, sw, sh);
				KMUIFont.drawWrappedString(g, texts[i], sx, 
						param.initScreenY+y+yy+textsY[i], sw, param.posH==KMUIParametres.POS_CENTER); 				
				g.setClip(xc, yc, wc, hc);
						
				yy+=buttonHeight+param.tmp4;                  
			}   
		}
    }
	
	/**
     * Returns selected button. 
     * @return Index of selected button.
     */
    public int getSelected(){
        return selected;
    }
	
	 /**
     * Returns last selected button. 
     * @return Index of last selected button.
     */
    public int getLastSelected(){
        return lastSelected;
    }
	
	 /**
     * Returns checked button. 
     * @return Index of checked button.
     */
    public int getChecked(){
        return checked;
    }
	
	 /**
     * Returns last checked button. 
     * @return Index of last checked button.
     */
    public int getLastChecked(){
        return lastChecked;
    }

    /**
     * Sets selected button. 
     * @param selected Index of selected button.         
     */       
    public void setSelected(int selected){
        // No range check; lastSelected and firstRun are left unchanged.
        this.selected=selected;
    }
	
	 /**
     * Sets checked button. 
     * @param checked Index of checked button.         
     */       
    public void setChecked(int checked){
		// The previous value is saved first so getLastChecked can report it.
		this.lastChecked = this.checked;
		
        this.checked=checked;        
    }
    
	/**
     * Key event handling.
     */
    public int keyPressed(int gameaction) {
        // Returns 1 when the key moved the selection or was a press, and 0 otherwise, including UP
        // on the first button or DOWN on the last.
        if (gameaction==Canvas.DOWN) {
        	if (selected<param.tmp3-1) {
				lastSelected = selected;
				selected++;
				
        		// Forces the next paint to draw.
        		firstRun=true;				
        		return 1; 
        	}
        } 
        else if (gameaction==Canvas.UP) {
        	if (selected>0) {
				lastSelected = selected;
				selected--;
				
        		firstRun=true;				
        		return 1; 
        	}
        } 
        else if (gameaction==Canvas.FIRE) {                                
           // Queues a pressed message with this list's name and the focused index on the shared
           // message vector.
           KMUIMessage.vMessages.addElement(new KMUIMessage(param.name, KMUIMessage.MESSAGE_PRESSED, selected, this));
           firstRun=true;			
           
           return 1;
        } 
        
        return 0;
    }
	    
    /**
     * Sets focus at the first button.
     * @return 1.
     */
    public int setFocusDownwards() {
        // Entering from above focuses the first button.
        selected=0;
		lastSelected = 0;
		focused=true; 
		                   
		return 1;
    }
    
    /**
     * Sets focus at the last button.
     * @return 1.
     */
    public int setFocusUpwards() {
        // Entering from below focuses the last button.
        selected = param.tmp3-1;
		lastSelected = selected;
        focused = true;       
        
        return 1;
    }
	
	/**
	 * Clears focus and selection and sets firstRun, so the next paint draws the list once more
	 * with no highlight.
	 */
	public void retrieveFocus(){
		focused = false;
        selected = -1;
		lastSelected = -1;
        firstRun = true;
	}
    
    /**
     * Drops the images and the labels; init has to run again before the list can be drawn.
     */
    public void delete() {
		super.delete();
        image = null;
		checkedImage = null;
		for (int i=0;i<texts.length;++i) {
			texts[i]=null;
		}
		texts=null;
		textsY=null;
		System.gc();
    }
}
