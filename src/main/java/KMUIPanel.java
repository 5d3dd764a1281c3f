/*
 * Stacks up to ten child widgets inside a margin-bordered rectangle, draws its background and
 * routes keys and focus among the children. init must run before any add method or paint, because
 * it allocates the child array and resets the running y. Each add method fits a child inside the
 * margin, places it at that y unless the caller set a vertical position, then moves the y below
 * it. keyPressed offers each key to the focused child before moving focus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KMUIPanel extends KMUIWidget
{
	static final int MAX_WIDGETS = 10;
	private Image image;
	private KMUIWidget[] widgets;
	/**
	 * currentWidget counts the filled slots and is the next free index; currentY is the default y
	 * for the next child.
	 */
	private int currentWidget, currentY;
	static final int DY = 5;
	
	/**
	 * Child holding focus, or null before any focus move.
	 */
	private KMUIWidget currentFocused;
	
	public KMUIPanel(KMUIParametres param)throws Exception
	{
		super(param);
	}
	
	/**
	 * Nearest-neighbour resize: target pixel (x, y) copies source pixel (x*ww/width, y*hh/height),
	 * so when shrinking 100 to 50 wide, x = 10 takes source column 20.
	 */
	public static Image scale(Image src, int width, int height)
	{
		int scanline;
		
		scanline = src.getWidth();
		
		int ww = src.getWidth();
		int hh = src.getHeight();
   
		int[] buf = new int[ww*hh];
		src.getRGB(buf,0, scanline, 0, 0, ww, hh);
   
		int [] buf2 = new int[width * height];
   
		int x = 0;
		int y = 0;
		int c1 = 0;
		int c2 = 0;
   
		for(y = 0 ; y < height ; y++)
		{
	    	c1 = y * width;
	    	c2 = ((y * hh / height) * scanline);
    
	    	for(x = 0 ; x < width ; x++)
	    		buf2[c1+x] = buf[c2+((x * ww) / width)];
		}
   
		Image img = Image.createRGBImage(buf2, width, height, true);
		buf=null;
		buf2=null;
		return img;
	}
	
	public int init()throws Exception
	{
		widgets = new KMUIWidget[MAX_WIDGETS];
		currentWidget = 0;
		currentY = 0;
		// A bitmap sets memory to 1 in the widget constructor, so a bitmap panel is always
		// prerendered here, stretched to w by h.
		if (param.memory == 1)
		{
			if (param.bitmap != null)
			{
				Image imtmp = Image.createImage(param.bitmap);
				image = scale(imtmp, w, h);
				imtmp=null;
				System.gc();
			}
			else
			{
				image = Image.createImage(w, h);
				Graphics g = image.getGraphics();
				g.setColor(param.marginColor);
				g.fillRect(0,0,w,h);
				// Clipping to the inner area shrinks the second fill and leaves a border margin
				// pixels wide in marginColor; with w 100 and margin 2 the inner fill is 96 wide.
				g.setClip(param.margin, param.margin, w-(param.margin<<1),h-(param.margin<<1));
				g.setColor(param.color);
				g.fillRect(0,0,w,h);
				g.setClip(0,0,w,h);
			}
		}
		super.init();
		return param.initScreenY+h;
	}
	
	public void addButtonList(KMUIParametres params)throws Exception
	{
		params.initScreenX = this.x + this.param.margin;
		params.initScreenY = this.y + this.param.margin;
		params.screenH = this.h - (this.param.margin<<1);
		params.screenW = this.w - (this.param.margin<<1);
		// Only a child with neither prefY nor posV set is stacked under the previous one.
		if (params.prefY == -1 && params.posV == -1) params.prefY = this.currentY;
		
		KMUIButtonList blist = new KMUIButtonList(this, params);
		this.currentY = blist.init();
		// Areas 132 pixels wide or less use a 2 pixel gap instead of DY.
		if (params.screenW <= 132)  this.currentY += 2;
		else this.currentY += DY;
		
		this.addWidget(blist);
	}
	
	public void addTextField(KMUIParametres params)throws Exception
	{
		params.initScreenX = this.x + this.param.margin;
		params.initScreenY = this.y + this.param.margin;
		params.screenH = this.h - (this.param.margin<<1);
		params.screenW = this.w - (this.param.margin<<1);
		if (params.prefY == -1 && params.posV == -1) params.prefY = this.currentY;
		
		
		KMUITextField blist = new KMUITextField(this, params);
		this.currentY = blist.init();
		this.currentY += DY;
		
		this.addWidget(blist);
	}

	
	
	private void addWidget(KMUIWidget w)
	{
		// A child past MAX_WIDGETS is dropped without error, and no message is posted.
		if (this.currentWidget < MAX_WIDGETS)
		{
			this.widgets[this.currentWidget++] = w;
			KMUIMessage.vMessages.addElement(new KMUIMessage(this.widgets[this.currentWidget-1].param.name,
				KMUIMessage.MESSAGE_INITITATED,0,this.widgets[this.currentWidget-1]));
		}
	}
   
	public void retrieveFocus()
	{
		if (this.currentFocused != null) this.currentFocused.retrieveFocus();
	}

	
	/**
	 * set next focusable component when pressing down.
	 * @return 0 if can´t do it, 1 otherwise.
	 */
	public int setFocusDownwards()
	{
		int i = 0;
		if (this.currentFocused != null)
		{
			int a;
			// If the focused child is not in the array, a ends at currentWidget, i passes the end
			// and 0 is returned.
			for (a = 0; a < this.currentWidget && this.widgets[a] != this.currentFocused; a++);
			i = a+1;
		}
	
		for (; i < this.currentWidget; i++)
			if (this.widgets[i].focusable)
			{
				this.widgets[i].setFocusDownwards();
				if (this.currentFocused != null) this.currentFocused.retrieveFocus();
				this.currentFocused = this.widgets[i];
				return 1;
			}
		return 0;
	}	
	
	/**
	 * same as setFocusDownwards, but upwards
	 */
	public int setFocusUpwards()
	{
		int i = 0;
		if (this.currentFocused != null)
		{
			int a;
			for (a = 0; a < this.currentWidget && this.widgets[a] != this.currentFocused; a++);
			// With nothing focused i stays 0, so only the first child is checked.
			i = a-1;
		}
		
		for (; i >= 0; i--)
			if (this.widgets[i].focusable)
			{
				this.widgets[i].setFocusUpwards();
				if (this.currentFocused != null) this.currentFocused.retrieveFocus();
				this.currentFocused = this.widgets[i];
				return 1;
			}
		return 0;
	}	
   
 
	
	
	
	public void paint(Graphics g)
	{
		try
		{
			if (!this.initialized) return;
			// The background is drawn once; later calls repaint only the children over it.
			if (this.firstRun)
			{
				if (this.param.memory == 1)
					g.drawImage(this.image,this.param.initScreenX+this.x,this.param.initScreenY+this.y,0);
				else
				{
					g.setColor(this.param.marginColor);
					g.fillRect(this.param.initScreenX+this.x,this.param.initScreenY+this.y,this.w,this.h);
					g.setClip(this.param.initScreenX+this.x+this.param.margin, this.param.initScreenY+this.y+this.param.margin,
						this.w-(this.param.margin<<1),this.h-(this.param.margin<<1));
					g.setColor(this.param.color);
					g.fillRect(this.param.initScreenX+this.x+this.param.margin,
						this.param.initScreenY+this.y+this.param.margin,this.w,this.h);
				}
				this.firstRun = false;
			}
			g.setClip(this.x, this.y, this.w, this.h);
			for (int i = 0; i < this.currentWidget; i++)
				this.widgets[i].paint(g);
		}
		catch(Exception e){}
		// Runs even after a caught exception, restoring a full-screen clip.
		g.setClip(0,0,this.param.screenW, this.param.screenH);
	}   
	
	
	
	
	/**
	 * The focused child handles the key first; only when it returns 0 do DOWN and UP move
	 * focus down or up. Returns 1 when the key was used.
	 */
	public int keyPressed(int gameaction)
	{
		if (this.currentFocused != null)
		{
			int t = this.currentFocused.keyPressed(gameaction);
			if (t != 0) return 1;
			else if (gameaction == Canvas.DOWN)
			{
				t = this.setFocusDownwards();
				if (t == 1) return 1;
			}
			else if (gameaction == Canvas.UP)
			{
				t = this.setFocusUpwards();
				if (t == 1) return 1;
			}
		}
		// Returns 0 while no child is focused, so keys are not routed until a focus method has
		// been called.
		return 0;
	}
	
	public void delete()
	{
		super.delete();
		this.image = null;
		// Walks every slot and skips empty ones; a second call throws NullPointerException because
		// param and widgets are already null.
		for (int i = 0; i < MAX_WIDGETS; i++)
		{
			if (this.widgets[i] != null) this.widgets[i].delete();
			this.widgets[i] = null;
		}
		this.widgets = null;
		System.gc();
	}
	
}
