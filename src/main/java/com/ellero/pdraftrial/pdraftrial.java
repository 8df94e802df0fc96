/*
 * Runs the main editing screen of a schematic drawing app: it owns one sheet bitmap with its
 * Canvas, shows it in a pinch-zoom view, and connects the buttons, options menu and list dialogs
 * to a SheetDraw instance that does the drawing. Nearly all state is kept in public static fields
 * (mode, symbol, rotation, flip, selection rectangle, bitmaps, file names), so it outlives any one
 * activity instance and is reachable from other classes. An edit runs as: pick a symbol or block
 * operation, tap the sheet, press OK, which moves dMode forward and has SheetDraw commit. Files
 * are images in a pDraft folder on external storage, and with the dark theme the sheet is inverted
 * around every save and after every load.
 */
package com.ellero.pdraftrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.ellero.zoomview.DynamicZoomControl;
import com.ellero.zoomview.ImageZoomView;
import com.ellero.zoomview.PinchZoomListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One instance is expected at a time: onCreate fills the static view, bitmap and SheetDraw fields,
 * and onDestroy resets the static file names because static values would otherwise carry over into
 * the next launch in the same process.
 */
public class pdraftrial extends Activity{
	
	public static final boolean 
	       LITE = true; 
		
	/**
	 * Modes, themes, sheet sizes and dialog ids share one declaration but are separate groups, so
	 * equal numbers such as DARK_THEME and START_POINT (both 2) or END_POINT and SMALL_SHEET (both
	 * 3) are only compared within their own group. dMode moves START_POINT, END_POINT, SAVE_MODE
	 * as OK is pressed. WRITE_MODE and WRITE_BLOCK tell the input dialog whether its OK writes the
	 * sheet or the clipboard. Symbol codes below S_EOF double as table positions, while the block
	 * commands sit at 2000 to 2007 and S_PUT_BLOCK at 2999, all outside the tables.
	 */
	public static final int
		   VIEW_MODE 	= 0,
		   DARK_THEME 	= 2,
		   LIGHT_THEME 	= 1,
		   START_POINT 	= 2,
		   SMALL_SHEET 	= 3,
		   END_POINT   	= 3,
		   WRITE_MODE  	= 5,
		   SAVE_MODE  	= 4,
		   WRITE_BLOCK 	= 6,
		   DIALOG_SELECT_BLOCK 	 = 1000,
		   DIALOG_LOAD_FILE 	 = 1001,
		   DIALOG_IMPORT		 = 1002,
		   DIALOG_CUSTOM		 = 1003,
		   DIALOG_SELECT_RESOLUTION  = 1004,
		   		   
		   // symbol list
		   S_VIEW		= 0,
		   S_NC		 	= 66,
		   S_POLE		= 69,
		   S_NO		 	= 67,
		   S_TWOWAY		= 68,
		   S_CONNECTOR	= 16,
		   S_BUS		= 10,
		   S_GROUND		= 14,
		   S_ARROW		= 18,
		   S_NEGATE		= 15,
		   S_PORT		= 17,
		   S_COIL		= 35,
		   S_BATTERY	= 36,
		   S_LED		= 26,
		   S_NPN		= 27,
		   S_NPNIC		= 29,
		   S_PNP		= 28,
		   S_PNPIC		= 30,
		   S_NMOSFET	= 31,
		   S_PMOSFET	= 32,
		   S_SCR		= 33,
		   S_TRIAC		= 34,
		   S_DIODE		= 23,
		   S_ZENER		= 24,
		   S_RESISTOR	= 19,
		   S_CAPACITOR	= 21,
		   S_ELECTROLYTIC=22,
		   S_BRIDGE		= 25,
		   S_FUSE       = 37,
		   S_OPAMP		= 38,
		   S_CRYSTAL	= 41,
		   S_SWITCH  	= 39,
		   S_PUSHBUTTON = 40, // simple pushbutton
		   S_PUSHNO		= 73,
		   S_PUSHNC		= 72,
		   S_RELAY		= 74,
		   S_RES		= 75,
		   S_ROLLNO		= 77,
		   S_ROLLNC		= 76,
		   S_PRESSNO	= 71,
		   S_PRESSNC	= 70,
		   S_LIMITNO	= 61,
		   S_LIMITNC	= 60,
		   S_ACSOURCE	= 42,
		   S_DCSOURCE	= 43,
		   S_PHONO		= 45,
		   S_SPEAKER    = 46,
		   S_HALFTRIODE   = 50,
		   S_HALFTETRODE  = 51,
		   S_HALFPENTODE  = 52,
		   S_AMP 		  = 53,
		   S_RED        = 4,
		   S_GREEN      = 5,
		   S_BLUE       = 6,
		   S_YELLOW     = 7,
		   S_MAGENTA    = 8,
		   S_CYAN		= 9,
		   S_TRIODE		= 47,
		   S_TETRODE	= 48,
		   S_PENTODE	= 49,
		   S_VARESISTOR = 20,
		   S_MOTOR		= 44,
		   S_MOTORAC	= 64,
		   S_MOTORDC	= 65,
		   S_LOCKNC 	 = 62,
		   S_LOCKNO 	 = 63,
		   S_FLOATNC 	 = 58,
		   S_FLOATNO 	 = 59,
		   S_BIMETALNC   = 54,
		   S_BIMETALNO   = 55,
		   S_BRAKER      = 56,
		   S_BULB		 = 57,
		   S_AND	     = 81,
		   S_NAND	 	 = 82,
		   S_NOR	 	 = 84,
		   S_OR	  		 = 83,
		   S_XOR		 = 85,
		   S_INVERTER    = 87,
		   S_BUFFER		 = 86,
		   S_TEMP		 = 78,
		   S_VALVE		 = 79,
		   S_VOLT		 = 80,
		   S_COPY        = 2001, 
		   S_MOVE        = 2002, 
		   S_IMPORT  	 = 2003, 
		   S_EXPORT 	 = 2004, 
		   S_DELETE 	 = 2005, 
		   S_TEXT		 = 2006, 
		   S_CUSTOM 	 = 2007, 
		   S_PUT_BLOCK	 = 2999,
		   S_LINE  	     =	  1,
		   S_THICK_LINE  =	  3,
		   S_DOTTED      =    2,
		   S_ICFRM 	     =   12,
		   S_SELECT	     = 2000,
		   S_WIFI		  = 111,
		   S_TV        	  = 110,
		   S_TABLET       = 109,
		   S_SWITCHER     = 108,
		   S_STORAGE      = 107,
		   S_SPHONE       = 106,
		   S_SERVER       = 105,
		   S_SCANNER      = 104,
		   S_ROUTER       = 103,
		   S_PROJECTOR    = 102,
		   S_PRINTER      = 101,
		   S_PHONE        = 100,
		   S_PC           =  99,
		   S_MODEM        =  98,
		   S_MEDIASVR     =  97,
		   S_MEDIARCV     =  96,
		   S_LAPTOP       =  95,
		   S_INTERNET     =  94,
		   S_GAME         =  93,
		   S_FIREWALL     =  92,
		   S_CLOUD        =  91,
		   S_CAMERA       =  90,
		   S_BLURAY       =  89,
		   S_APPLETV      =  88,

		   S_EOF          = 112;   // end of the symbol list
		   
	/**
	 * Shared drawing state. dSymbol holds either a symbol code or a command code such as S_SELECT
	 * or S_PUT_BLOCK, and vRotate steps through 0, 90, 180, 270. S_REFRESH and S_REPEAT are
	 * negative so that, when passed as HandleDrawing's second argument, they can never be mistaken
	 * for a symbol code.
	 */
	public static int
		  // default drawing mode
		  dMode = VIEW_MODE,
		  
		  dSymbol = S_LINE,
		  
		  symselect = 0,
		  
		  vRotate = 0,
		  
		  S_REFRESH     =   -1, 
		  S_REPEAT	    =   -2;
	
	/**
	 * Toggled by the flip button and cleared whenever the symbol picker or block menu is opened,
	 * so a new choice always starts unflipped.
	 */
	public static Boolean vFlip = false;
		
		
	/**
	 * Also used as item ids in onOptionsItemSelected. All items get the same order value, so the
	 * menu shows them in the order they are added, not in id order.
	 */
	private static final int
	   MENU_ID_HELP = 0,
	   MENU_ID_CLEAR = 1,
	   MENU_ID_NEW = 2,
	   MENU_ID_SAVE = 5,
	   MENU_ID_LOAD = 4,
	   MENU_ID_PREFS = 3,
	   MENU_ID_QUIT = 6,
	   MENU_ID_SHARE = 7,
	   MENU_ID_EXPORT = 8,
	   MENU_ID_SAMPLES = 9;

	
	/**
	 * sheetW and sheetH are the pixel size of the current sheet: 1920x1080, 1080x720, 720x480, or
	 * a loaded image's size capped at 1920x1080. The clip fields are the selection rectangle in
	 * sheet pixels; zero start values mean no usable selection, and the OK handler puts start
	 * before end. mLabelSize is reset to 14 on resume, on cancel and when a new label starts.
	 */
	public static int 
	  theme		 = LIGHT_THEME, 
	  sheetW	 = 1920,
	  sheetH	 = 1080,
	  screenWidth,
	  screenHeight,
	  clipStartX,
	  clipEndX,
	  clipStartY,
	  clipEndY,
	  mLabelSize  = 14; 
	
	/**
	 * When mChanged is true, onDestroy writes the sheet to mCurrentFile.png. Both quit choices
	 * clear it first, so a quit never causes a second write. mCustomFlag is cleared in onResume
	 * after its alert has been shown once.
	 */
	public static Boolean mChanged = false,
						  mCustomFlag = false;
	
	/**
	 * sheetBitmap is the drawing surface and savedBitmap is always the same size, since both are
	 * created and recycled together in onCreate and CreateSheet. clipBitmap is the block clipboard
	 * and holds light-theme colours. Every place that replaces it recycles the old one first.
	 */
	public static Bitmap 
	  sheetBitmap,
	  savedBitmap,
	  clipBitmap;
	
	/**
	 * Always wraps the current sheetBitmap. It is rebuilt whenever sheetBitmap is replaced,
	 * because a Canvas keeps drawing into the bitmap it was created with.
	 */
	public static Canvas
	  sheetCanvas;
	
	/**
	 * mCurrentFile is a base name without extension, mChosenFile is a list entry with its
	 * extension, and mText is the last text confirmed in the input dialog. extension is read by
	 * both loadFileList's filter and WriteToPNG, so each caller sets it to ".png" or ".blk" before
	 * calling them.
	 */
	public static String
      mCurrentFile     = "untitled",
	  mChosenFile      = "",	  
      mText            = "",
      mDefaultText     = "",
      extension		   = ".png";
      
    /**
     * Filled by loadFileList and sorted before a dialog shows it, so the index a dialog reports is
     * the index into this array.
     */
    public static String [] 
      mFileList;

    
	/**
	 * Application context used for toasts, which lets the static Message work without an activity
	 * reference. onCreate sets it before any Message call.
	 */
	public static Context
	  mContext;
	
	public static SheetDraw
	  mSheetDraw;
	
	/**
	 * Static so the static ShowSheet can hand it a new bitmap.
	 */
	public static ImageZoomView
	  mZoomView;
	
	/**
	 * Positions map to commands through HandleSelector(which + S_SELECT): 0 gives 2000 (select), 1
	 * gives 2001 (paste/copy), 2 move, 3 import, 4 export, 5 gives 2005 (delete). Reordering these
	 * strings changes which command runs.
	 */
	private static String[]
	  mSelectList = {
		             "SELECT & COPY Block",
		             "PASTE Block",
		             "MOVE Block",
		             "IMPORT Block",
		             "EXPORT Block",
		             "DELETE Mode"
		             }; 
	
	/**
	 * Positions 0, 1 and 2 match the which values tested in the resolution dialog's click handler.
	 */
	private static String[]
	  rSelectList = {
				     "LARGE:1920x1080",
		             "MEDIUM:1080x720",
		             "SMALL:720x480"
				   };
	
	
	/**
	 * Picker order of all drawable items; its length is 112, equal to S_EOF. For every position
	 * except 11 (S_TEXT) and 13 (S_CUSTOM) the stored code equals its index, e.g. symtab[19] ==
	 * S_RESISTOR == 19. This is why onResume can index symname directly with dSymbol.
	 */
	public static final int[]
			  	   
	symtab = 
	   {
		     S_VIEW, S_LINE, S_DOTTED, S_THICK_LINE, S_RED, S_GREEN, S_BLUE, S_YELLOW,
		   S_MAGENTA,S_CYAN,S_BUS,S_TEXT,S_ICFRM,S_CUSTOM,S_GROUND,S_NEGATE,
		   S_CONNECTOR,S_PORT,S_ARROW,S_RESISTOR,S_VARESISTOR,
		   S_CAPACITOR,S_ELECTROLYTIC,S_DIODE,S_ZENER,S_BRIDGE,
		   S_LED,S_NPN,S_PNP,S_NPNIC,S_PNPIC,S_NMOSFET, S_PMOSFET,S_SCR,S_TRIAC,S_COIL,
		   S_BATTERY,S_FUSE,S_OPAMP,S_SWITCH,S_PUSHBUTTON,S_CRYSTAL,
		   S_ACSOURCE,S_DCSOURCE,S_MOTOR,S_PHONO,S_SPEAKER,S_TRIODE,
		   S_TETRODE,S_PENTODE,S_HALFTRIODE,S_HALFTETRODE,S_HALFPENTODE,
		   S_AMP,S_BIMETALNC,S_BIMETALNO,S_BRAKER,S_BULB,S_FLOATNC,
		   S_FLOATNO,S_LIMITNC,S_LIMITNO,S_LOCKNC,S_LOCKNO,
		   S_MOTORAC,S_MOTORDC,S_NC,S_NO,S_TWOWAY,S_POLE,S_PRESSNC,S_PRESSNO,
		   S_PUSHNC, S_PUSHNO, S_RELAY, S_RES, S_ROLLNC, S_ROLLNO,
		   S_TEMP,S_VALVE,S_VOLT,S_AND,S_NAND,S_OR,S_NOR,S_XOR,S_BUFFER,
		   S_INVERTER,S_APPLETV,S_BLURAY,S_CAMERA,S_CLOUD,S_FIREWALL, 
		   S_GAME, S_INTERNET, S_LAPTOP, S_MEDIARCV, S_MEDIASVR, S_MODEM, S_PC,  
		   S_PHONE, S_PRINTER, S_PROJECTOR, S_ROUTER, S_SCANNER,S_SERVER,S_SPHONE,
		   S_STORAGE,S_SWITCHER,S_TABLET,S_TV,S_WIFI 		   		
	   };
	
	
	private PinchZoomListener mPinchZoomListener;
	private DynamicZoomControl mZoomControl;

	/**
	 * Parallel to symtab by index: symname[i] labels symtab[i], e.g. symname[19] is "RESISTOR".
	 * Index 0 is the empty label used in view mode.
	 */
	public final static String[] 
				
	symname =
    {
       "", "LINE", "DOTTED", "THICK", "RED", "GREEN", "BLUE", "YELLOW", 
		"MAGENTA","CYAN","BUS","LABEL","I.C","CUSTOM","GROUND","VCC",
		"CONNECTOR","PORT","ARROW","RESISTOR","POTENTIOMETER",
		"CAPACITOR","POL.CAP","DIODE","ZENER","BRIDGE",
		"LED","NPN","PNP","NPN-IC","PNP-IC","MOSFET-N","MOSFET-P",
		"SCR","TRIAC","COIL","BATTERY","FUSE",
		"OPAMP","SWITCH","BUTTON","CRYSTAL","AC","DC",
		"MOTOR","PHONO","SPEAKER","TRIODE","TETRODE","PENTODE",
		"TRIODE/2","TETRODE/2","PENTODE/2","OP-AMP","BM-NC",
		"BM-NO","BRAKER","BULB","FLOAT-NC","FLOAT-NO",
		"LIMIT-NC", "LIMIT-NO", "LOCK-NC", "LOCK-NO","AC-MOTOR",
		"DC-MOTOR", "N.C.", "N.O.", "2WAY", "POLE","PRESS-NC","PRESS-NO",
		"PUSH-NC", "PUSH-NO",	"RELAY", "RESISTOR", "ROLL-NC", "ROLL-NO",
		"TEMP", "VALVE", "VOLT", "AND", "NAND", "OR", "NOR", "XOR", "BUFFER",
		"INVERT", "APPLE-TV", "BLURAY", "CAMERA", "CLOUD", "FIREWALL", "GAME",
		"INTERNET", "LAPTOP", "RECEIVER", "MD-SERVER", "MODEM", "PC", "IP-PHONE",
		"PRINTER", "PROJECTOR", "ROUTER", "SCANNER", "SERVER", "SMARTPHONE",
		"STORAGE", "SWITCHER", "TABLET", "TV", "WIFI"
    };
	
/**
 * Third parallel table: the drawable for each symtab position, with index 0 holding the view icon.
 * A new symbol must be added at the same position in symtab, symname and symres.
 */
public final static  int[] symres =		

    {
		R.drawable.view,R.drawable.line,R.drawable.dottedline,R.drawable.thickline,R.drawable.redline,R.drawable.greenline,
		R.drawable.blueline,R.drawable.yellowline,R.drawable.magentaline,R.drawable.cyanline,R.drawable.bus,R.drawable.label,
		R.drawable.icframe,R.drawable.custom,R.drawable.ground, R.drawable.negate,R.drawable.connector,R.drawable.port,
		R.drawable.arrow,R.drawable.resistor,R.drawable.varesistor,R.drawable.capacitor,R.drawable.electrolytic,R.drawable.diode,
		R.drawable.zener,R.drawable.bridge,R.drawable.led,R.drawable.npn,R.drawable.pnp,R.drawable.npnic,
		R.drawable.pnpic,R.drawable.nmosfet,R.drawable.pmosfet,R.drawable.scr,R.drawable.triac,R.drawable.coil,
		R.drawable.battery,R.drawable.fuse,R.drawable.opamp,R.drawable.psw,R.drawable.pushbutton,
		R.drawable.crystal,R.drawable.acsource,R.drawable.dcsource,R.drawable.motor,R.drawable.phono,R.drawable.speaker,
		R.drawable.triode,R.drawable.tetrode,R.drawable.pentode,R.drawable.halftriode,R.drawable.halftetrode,
		R.drawable.halfpentode,R.drawable.amp,R.drawable.bimetalnc,R.drawable.bimetalno,R.drawable.braker,R.drawable.bulb,
		R.drawable.floatnc,R.drawable.floatno,R.drawable.limitnc,R.drawable.limitno,R.drawable.locknc,R.drawable.lockno,
		R.drawable.motorac,R.drawable.motordc,R.drawable.nc, R.drawable.no,R.drawable.twoway,R.drawable.pole,R.drawable.pressnc,
		R.drawable.pressno,R.drawable.pushnc,R.drawable.pushno,R.drawable.relay,R.drawable.res,R.drawable.rollnc,R.drawable.rollno,
		R.drawable.temp,	R.drawable.valve,R.drawable.volt,R.drawable.and,R.drawable.nand,R.drawable.or,R.drawable.nor,
		R.drawable.xor,R.drawable.buffer,R.drawable.inverter,R.drawable. appletv,R.drawable.bluray,R.drawable.camera,
		R.drawable.cloud,R.drawable.firewall,R.drawable.game,R.drawable.internet,R.drawable.laptop,
		R.drawable.mediarcv,R.drawable.mediasvr,R.drawable.modem,R.drawable.pc,R.drawable.phone,R.drawable.printer,
		R.drawable.projector,R.drawable.router,R.drawable.scanner,R.drawable.server,R.drawable.sphone,R.drawable.storage,
		R.drawable.switcher, R.drawable.tablet, R.drawable.tv, R.drawable.wifi  
    };	
	
	// App Lifecycle ****************
	
	
	@Override
	public void onStart(){
		// Styles the tool buttons every time the activity becomes visible.
		super.onStart();
		// From 0.90 to 0.90 with zero duration and fill-after, the animation simply leaves each
		// button drawn at 90% opacity. One animation object is shared by all seven buttons.
		AlphaAnimation alpha = new 
				AlphaAnimation(0.90F,0.90F);
		  alpha.setDuration(0); 
		  alpha.setFillAfter(true);
		 Button mnuBtn  = 	(Button) findViewById(R.id.mnubtn);
		 mnuBtn.setTextColor(Color.parseColor("#0000AA"));		  
		 mnuBtn.startAnimation(alpha);
		 
		 Button symBtn  = (Button) findViewById(R.id.symbtn);
		 symBtn.setTextColor(Color.parseColor("#0000AA"));		  
		 symBtn.startAnimation(alpha);
		 
		 Button flipBtn  = 	(Button) findViewById(R.id.flipbtn);
		 flipBtn.setTextColor(Color.parseColor("#0000AA"));		  
		 flipBtn.startAnimation(alpha);
		 
				
		 Button rotBtn  = 	(Button) findViewById(R.id.rotbtn);
		 rotBtn.setTextColor(Color.parseColor("#0000AA"));		  
		 rotBtn.startAnimation(alpha);
		 
		 Button blockBtn  = (Button) findViewById(R.id.blockbtn);
		 blockBtn.setTextColor(Color.parseColor("#0000AA"));		  
		 blockBtn.startAnimation(alpha);
		 
		 Button cancelBtn  = (Button) findViewById(R.id.cancelbtn);
		 // Cancel is drawn red and OK (below) green, while the tool buttons above are blue.
		 cancelBtn.setTextColor(Color.parseColor("#AA0000"));		  
		 cancelBtn.startAnimation(alpha);
		 
		 Button okBtn  = 	(Button) findViewById(R.id.okbtn);
		 okBtn.setTextColor(Color.parseColor("#00AA00"));		  
		 okBtn.startAnimation(alpha);
		 
	}
	
	/**
	 * Sets up the whole screen. The order matters: the zoom machinery needs the inflated view, the
	 * sheet bitmaps must exist before the Canvas and SheetDraw, and the sample files may draw onto
	 * the canvas before the sheet is first shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the theme and orientation before setContentView, so a forced landscape orientation
        // is requested before the layout is inflated.
        GetPrefs();
        setContentView(R.layout.main);
        mContext = getApplicationContext();
        
        // create / start the Zooming/Panning machine...
                
		mZoomControl = new DynamicZoomControl();  
     	// The pinch listener drives the zoom control, and the view observes the control's zoom
     	// state. The view's aspect quotient is passed to the control so pan and zoom limits match
     	// the view's shape.
     	mPinchZoomListener = new PinchZoomListener(getApplicationContext());
     	mPinchZoomListener.setZoomControl(mZoomControl);
     	
     	mZoomView = 
     				(ImageZoomView) findViewById(R.id.zoomview);
     	mZoomView.setZoomState(mZoomControl.getZoomState());
     	mZoomView.setOnTouchListener(mPinchZoomListener);
     	mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

        // Centres the pan (0.5, 0.5) at 100% zoom.
        resetZoomState(1f); // 100% view  
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
       
	    // Tries the full 1920x1080 sheet first. If memory runs out, it falls back to 1080x720 and
	    // updates sheetW and sheetH, so the rest of the code works with the bitmap size that was
	    // actually allocated.
	    try {
	        sheetBitmap = Bitmap.createBitmap(sheetW, sheetH, Bitmap.Config.RGB_565);
		    savedBitmap = Bitmap.createBitmap(sheetW, sheetH, Bitmap.Config.RGB_565);
	    }
	    catch(OutOfMemoryError e) {
	    	 sheetBitmap = Bitmap.createBitmap(1080, 720, Bitmap.Config.RGB_565);
	    	 savedBitmap = Bitmap.createBitmap(1080, 720, Bitmap.Config.RGB_565);
	    	 sheetW = 1080;
	    	 sheetH = 720;
	    	 Alert("ATTENTION",
	    			"Not enough memory for large schematic - resized to medium size.");	
	    }
		
		sheetCanvas = new Canvas(sheetBitmap);
		mSheetDraw = new SheetDraw();
        
        // SetTheme and DrawTemplate prepare an empty sheet. CreateSamples may then draw the demo
        // image over it on first run, and ResetUI finishes by calling SaveCanvas on the result.
        mSheetDraw.SetTheme();
        mSheetDraw.DrawTemplate();
        CreateSamples();
        ShowSheet();
        HandleButtons();
        ResetUI();
        if (savedBitmap.getHeight() < sheetH)
        	Message("Sorry, not enough memory to handle large schematics on this device...", 0);
    }
	
	@Override
	 public void onPause(){
		super.onPause();
		// Pairs with RestoreCanvas in onResume, so what is on the sheet when the activity leaves
		// the screen is what SheetDraw brings back.
		mSheetDraw.SaveCanvas();
	 }
	
	@Override
    public void onResume(){
		super.onResume();
		mLabelSize = 14;
		mSheetDraw.RestoreCanvas();
		Button btn = (Button) findViewById(R.id.symbtn);
		// Codes below S_EOF index symname directly. S_TEXT (2006) and S_CUSTOM (2007) get fixed
		// labels, and any other code, such as S_SELECT (2000), leaves the button text unchanged.
		if (dSymbol < S_EOF) btn.setText(symname[dSymbol]);
		else if (dSymbol == S_TEXT) btn.setText("TEXT");
		else if (dSymbol == S_CUSTOM) btn.setText("CUSTOM");
		// Shows the custom-symbol alert once per setting of the flag.
		if (mCustomFlag){
			mCustomFlag = false;
			Alert("ATTENTION - LITE VERSION",
					  "Only full version of palmDraft can use custom symbols.");
		}
	}
	
	@Override
    public void onStop(){
		super.onStop();
	    mSheetDraw.SaveCanvas();
	}
	
	@Override
	protected void onDestroy() {        
		// save changes to png
		if (mChanged){
			// Files are stored in light colours, so a dark sheet is inverted before the write. No
			// inversion back follows because the activity is ending.
			if (theme == DARK_THEME) mSheetDraw.InvertSheet();
			// extension is shared static state and may still be ".blk" from a block import or
			// export.
			extension = ".png";
			WriteToPNG(mCurrentFile);
			mChanged = false;
		}
           
	    super.onDestroy();
	    
	    // These fields are static and would otherwise be reused by the next activity instance in
	    // the same process.
	    mCurrentFile = "untitled";
	    mChosenFile = "";
	    mDefaultText = "";
	    // Detaches the listener and the zoom-state observers so nothing keeps driving this
	    // destroyed view.
	    mZoomView.setOnTouchListener(null);
	    mZoomControl.getZoomState().deleteObservers();
	}
	
	
	 @Override
	    public void onBackPressed(){
		// Replaces the default Back behaviour, so Back never closes the activity. It returns to
		// START_POINT and restores the canvas through SheetDraw, abandoning the current step.
		dMode = START_POINT; // enable escape option 
		mSheetDraw.RestoreCanvas();
	}
	
	
	// Class Methods *****************
	
	 private void GetPrefs(){
			// Preferences are read only here, from onCreate, which is why the Prefs menu item asks
			// the user to quit before changes apply.
			SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(this);
			
			// Get the theme
			Boolean tPref = prefs.getBoolean("theme",false);
			// A true "theme" preference selects DARK_THEME (2); false or absent selects
			// LIGHT_THEME (1).
			if (tPref) theme = DARK_THEME;
			else  theme = LIGHT_THEME;
			
			// get rotation
					
			Boolean oPref = prefs.getBoolean("landscape",false);
			// Only landscape is ever forced. Otherwise the orientation request is left unchanged.
			if (oPref) // landscape
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	 
	
	 public static void ShowSheet(){
		 
		 // Must be called again whenever sheetBitmap is replaced (new, load, clear) so the zoom
		 // view shows the current bitmap object.
		 pdraftrial.
			 mZoomView.setImage(sheetBitmap);
	 }
	 
	 
	 private void resetZoomState(float z) {
	        // Sets pan and zoom on the shared zoom state, then notifies its observers so the view
	        // redraws with the new values.
	        mZoomControl.getZoomState().setPanX(0.5f);
	        mZoomControl.getZoomState().setPanY(0.5f);
	        mZoomControl.getZoomState().setZoom(z);
	        mZoomControl.getZoomState().notifyObservers();
	    }
	 
	 
	// Menu methods available *********** 
	 
	 @Override
	  public boolean onCreateOptionsMenu(Menu menu){
	      // Create and add new menu items.
		  menu.add(0,MENU_ID_LOAD,2,"Open");
	      menu.add(0,MENU_ID_NEW, 2,"New");  
		  menu.add(0,MENU_ID_SAVE, 2,"Save As");
		  menu.add(0,MENU_ID_CLEAR,2,"Clear");
		  menu.add(0,MENU_ID_QUIT, 2, "Quit");
		  menu.add(0,MENU_ID_PREFS,2,"Prefs");
		  menu.add(0,MENU_ID_SHARE,2, "Share schematic");
		  menu.add(0,MENU_ID_EXPORT,2, "Export to Camera roll");
		  menu.add(0,MENU_ID_SAMPLES,2, "Recreate Samples");		  
		  menu.add(0,MENU_ID_HELP,2,"Help/About");		  
		  // Icons are assigned by menu position, not by id: the first six added items and Help/About
		  // (position 9) get these icons. Reordering the add calls moves the icons.
		  menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.open));
		  menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.newfile));
		  menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.save));
		  menu.getItem(3).setIcon(getResources().getDrawable(R.drawable.clear));
		  menu.getItem(4).setIcon(getResources().getDrawable(R.drawable.quit));
		  menu.getItem(5).setIcon(getResources().getDrawable(R.drawable.prefs));
		  menu.getItem(9).setIcon(getResources().getDrawable(R.drawable.help));
	      return super.onCreateOptionsMenu(menu);
	  }   
	 
	 
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		     Intent intent = null;

		      switch (item.getItemId()) {
		      case MENU_ID_HELP:
		              intent = new Intent(this,Help.class);
		              startActivity(intent);			              
		              break;
			  case MENU_ID_NEW:
		    	  	  AskNew();
		              break;
			  case MENU_ID_CLEAR:
		    	  	  AskClear();
		              break;
			  case MENU_ID_SAVE:
				      // Save goes through the input dialog: WRITE_MODE makes its OK handler call
				      // WriteToPNG with the typed name, and the field is pre-filled with the
				      // current file name.
				      extension = ".png";
				      mDefaultText = mCurrentFile;
				      dMode = WRITE_MODE;
				      InputDialog("Save schematic", "Please enter filename (no extension)");
				      break;
			  case MENU_ID_LOAD:
				      // loadFileList filters on the static extension, so it must be ".png" here
				      // before the list is built.
				      extension = ".png";
				      loadFileList();
				      pdraftrial.this.removeDialog(DIALOG_LOAD_FILE);
				      pdraftrial.this.showDialog(DIALOG_LOAD_FILE);
				      break;
			  case MENU_ID_QUIT:		              
				      AskQuit();
				      break;	
			  case MENU_ID_PREFS:		              
				      intent = new Intent(this,EditPreferences.class);
				      startActivity(intent);
				      // The alert is built right after startActivity, so it is waiting when the
				      // user returns from the preferences screen.
				      Alert("ATTENTION",
				    		"Please Quit palmDraft for preference changes to take effect.");
				      break;
			  case MENU_ID_SHARE:
					  shareSchematic();
					  break;
			  case MENU_ID_EXPORT:
					  exportGallery();
					  break;
			  case MENU_ID_SAMPLES:			
					  RefreshSamples();
					  if (new File(Environment.getExternalStorageDirectory() + "/pDraft").canWrite())
						  Message("Samples recreated.", 0);
					  else
						  Message("Error writing to SDCARD...", 0);
					  break;
		      }

		      return super.onOptionsItemSelected(item);
	  }
	 
	// Handlers ***************
	 
	 public void ResetUI(){
		 
		 // Returns to plain viewing: no flip, no rotation, no selection, view mode and symbol 0,
		 // and generic button labels. It finishes with SaveCanvas on the current sheet.
		 vFlip = false;
		 vRotate = 0;
		 clipStartX = 0;
		 clipEndX = 0;
		 clipStartY = 0;
		 clipEndY = 0;
		 dMode = VIEW_MODE;
		 dSymbol = S_VIEW;		
		 ((Button) findViewById(R.id.blockbtn)).setText("BLOCK");
		 ((Button) findViewById(R.id.symbtn)).setText("");
		 mSheetDraw.SaveCanvas();
	 }
	 
	 /**
	  * Applies a block command whose code is S_SELECT plus the position in mSelectList (2000 to
	  * 2005), or 0 to reset the UI. dMode is set to START_POINT first, so a code with no case,
	  * such as S_PUT_BLOCK sent after an import, has only that effect.
	  */
	 public void HandleSelector(int which){

			 dMode = START_POINT;
			 
		   switch(which){
		   // Only reached by a direct call with 0, since the block menu always adds S_SELECT.
		   case 0 :
				 ResetUI();
				 break;
		   case S_SELECT :
			     ((Button) findViewById(R.id.blockbtn)).
    		     setText("SELECT");	      
				 // Starts a new selection: the rectangle is cleared and later taps plus OK fill it
				 // in.
				 dSymbol = S_SELECT;
    			 ((Button) findViewById(R.id.symbtn)).
    			 setText("");
    			dMode = START_POINT;
    			clipStartX = 0;
    			clipStartY = 0;
    			clipEndX = 0;
    			clipEndY = 0;
    			Message("Tap to select area and press OK", 0);
    			break;
		   case S_COPY:
	   			 // A selection counts only when clipStartX and clipEndY are positive, so a
	   			 // rectangle starting at x = 0 is treated as no selection. Paste reuses
	   			 // clipBitmap, which stays filled from the last OK in select mode.
	   			 if ((clipStartX <= 0) || (clipEndY <= 0)){
	   				Message("Please select a block first", 0);
	   				break;
	   			 }
	   			  dSymbol = S_PUT_BLOCK;
		    	  dMode = END_POINT;
		    	  ((Button) findViewById(R.id.blockbtn)).
		    	  setText("COPY");
		    	  ((Button) findViewById(R.id.symbtn)).
		    	  setText("");
		    	  Message("Tap destination and press OK", 0); 
	   			 break;
		   case S_MOVE:
	   			 if ((clipStartX <= 0) || (clipEndY <= 0)){
		   				Message("Please select a block first", 0);
		   				break;
	   			 }
	   			 // For a move, the selected area is erased from the sheet and that state is shown
	   			 // and saved before placement starts. The clip coordinates are then cleared, so
	   			 // the next copy or move needs a fresh selection, while clipBitmap still holds the
	   			 // pixels to place.
	   			 dSymbol = S_VIEW;
		    	    mSheetDraw.EraseSelection(0);
		    	    ShowSheet();
		    	    mSheetDraw.SaveCanvas();
	   			 dSymbol = S_PUT_BLOCK;
	   			 dMode = END_POINT;
	   			((Button) findViewById(R.id.blockbtn)).
	    		     setText("MOVE");	      
	   			((Button) findViewById(R.id.symbtn)).
    			setText("");
	   			clipStartX = 0;
    			clipStartY = 0;
    			clipEndX = 0;
    			clipEndY = 0;
    			Message("Tap destination and press OK", 0); 
	   			 break;
		   // Switches the file list to ".blk" files and opens the import dialog, whose click
		   // handler loads the chosen block into clipBitmap.
		   case S_IMPORT:
			        dMode = VIEW_MODE;
			        dSymbol = S_VIEW;
			        ((Button) findViewById(R.id.symbtn)).
 					setText("");
    				extension = ".blk";
    				loadFileList();
    				pdraftrial.this.removeDialog(DIALOG_IMPORT);
    				pdraftrial.this.showDialog(DIALOG_IMPORT);
	   			 break;
	   		case S_EXPORT:
	   			if ((clipStartX <= 0) || (clipEndY <= 0)){
	   				Message("Please select a block first", 0);
	   				break;
	   			}
	   			// WRITE_BLOCK makes the input dialog's OK write clipBitmap rather than the sheet.
	   			dMode = WRITE_BLOCK;
	   			extension = ".blk";
	   			mDefaultText = "block";
	   			InputDialog("Save block", "Please enter a filename (with no extension)");	
	   			break;
	   		// Delete uses the same tap-then-OK selection flow as select; the OK handler erases the
	   		// area once dMode reaches SAVE_MODE.
	   		case S_DELETE:
				((Button) findViewById(R.id.blockbtn)).
    			setText("DELETE");
				((Button) findViewById(R.id.symbtn)).
   				setText("");
				dSymbol = S_DELETE;
	   			dMode = START_POINT;	   			
				clipStartX = 0;
	   			clipStartY = 0;
	   			clipEndX = 0;
	   			clipEndY = 0;	   			
				Message("Tap to select area and press OK", 0);
				break;
		   }
	 }

	
	 /**
	  * Attaches the click handlers for the seven on-screen buttons. Symbol and block buttons reset
	  * flip and rotation before opening their pickers. Flip and rotate redraw the current preview
	  * with S_REFRESH.
	  */
	 private void HandleButtons(){
		 Button mnuButton = (Button) findViewById(R.id.mnubtn);
		 mnuButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 openOptionsMenu();
			 }
		
		 });
		 
		 Button symButton = (Button) findViewById(R.id.symbtn);
		 symButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 vFlip = false;
				 vRotate = 0;
			     SelectSymbol();
			 }
		 });
		 
		 Button flipButton = (Button) findViewById(R.id.flipbtn);
		 flipButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 
				 // In label mode the flip button also enlarges the label text by 2 per press.
				 vFlip = !vFlip;
				 if (dSymbol == S_TEXT) mLabelSize +=2;
				 mSheetDraw.HandleDrawing(sheetCanvas,S_REFRESH,0);
			 }
		 });
		 
			 Button rotButton = (Button) findViewById(R.id.rotbtn);
			 rotButton.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 
					 // Cycles 0, 90, 180, 270, then back to 0.
					 vRotate+=90;
					 if (vRotate > 270) vRotate = 0;
					 mSheetDraw.HandleDrawing(sheetCanvas,S_REFRESH,0);
				 }
			 });
			 
		 Button blockButton = (Button) findViewById(R.id.blockbtn);
		 blockButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 	 vFlip = false;
					 vRotate = 0;
				 	 SelectBlock();
			 }
		 });
 		 
		 Button okButton = (Button) findViewById(R.id.okbtn);
		 okButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 
				 // For plain and coloured lines in START_POINT, OK repeats the line via S_REPEAT.
				 // In any other case where dMode is END_POINT, OK commits the item.
				 if ( ((dSymbol == S_LINE) || (dSymbol == S_RED) || (dSymbol == S_GREEN) || 
					   (dSymbol == S_BLUE) || (dSymbol == S_CYAN) || (dSymbol == S_YELLOW) || (dSymbol == S_MAGENTA)) 
				      && (dMode == START_POINT))
					   mSheetDraw.HandleDrawing(sheetCanvas,S_REPEAT,0); 
					 
					 else 
					   if (dMode == END_POINT) {
						   // The tests below run in the same click and read this value, so a
						   // select or delete that reaches END_POINT is completed by one OK press.
						   dMode = SAVE_MODE;
						   mSheetDraw.HandleDrawing(sheetCanvas,S_REFRESH,0);
					   }
					   
				 // Starting a label resets its size and rotation and opens the input dialog. The
				 // typed text lands in mText, and dMode returns to START_POINT for placing it.
				 if (dSymbol == S_TEXT) {
					      mDefaultText = "";
					      mText = "";
					      mLabelSize = 14;
					      vRotate = 0;  
					      InputDialog("Label Mode",
							"Please enter label text ('-' to negate)");					      
				 }
				 
				 if ((dSymbol == S_SELECT) && (dMode == SAVE_MODE)){
					 mSheetDraw.RestoreCanvas();
					 int w=0, h=0, swap=0;
					 // Puts the start corner before the end corner. For example, start (300,200)
					 // and end (100,50) become start (100,50) and end (300,200), giving w = 200
					 // and h = 150.
					 if (clipStartX > clipEndX){
						 swap = clipStartX;
						 clipStartX = clipEndX;
						 clipEndX = swap;
					 }
					 if (clipStartY > clipEndY){
						 swap = clipStartY;
						 clipStartY = clipEndY;
						 clipEndY = swap;
					 }
					
					 w= clipEndX - clipStartX;
					 h = clipEndY - clipStartY;
					 // The previous clipboard bitmap is recycled here, so after an invalid
					 // selection the clipboard is empty.
					 if (clipBitmap != null){
						 clipBitmap.recycle();
						 clipBitmap = null;
					 }
					 
					 if ((w <= 0) || (h <= 0)){
						 Message("Invalid selection..",0);
					 }
					 else {
						// Copies the rectangle out of sheetBitmap as a new bitmap that no longer
						// depends on the sheet's pixels.
						clipBitmap = Bitmap.createBitmap(sheetBitmap,
					            clipStartX,
								clipStartY,
						        w,h);
					 
					    dMode = START_POINT;
					    Message("Selection saved to clipboard", 0);
					    // The clipboard is kept in light colours, matching exported block files,
					    // so dark sheets are inverted on capture.
					    if (theme == DARK_THEME)
			 		 	clipBitmap = mSheetDraw.InvertBitmap(clipBitmap);
					 }
					 ((Button) findViewById(R.id.blockbtn)).
    		         setText("BLOCK");	 			
				 }
				 if ((dSymbol == S_DELETE) && (dMode == SAVE_MODE)){
					 mSheetDraw.RestoreCanvas();
					 // The stored rectangle is erased from the sheet, and dMode returns to
					 // START_POINT ready for another selection.
					 mSheetDraw.EraseSelection(3);
					 dMode = START_POINT;
					 Message("Selection erased", 0);
				 }
		
			 }
					 
		 });
		 
		 Button cancelButton = (Button) findViewById(R.id.cancelbtn);
		 cancelButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Resets label size and rotation, then takes the same path as the Back key.
				 mLabelSize = 14;
				 vRotate = 0;
				 onBackPressed();
			 }
		 });
	
	 }
	 
	 // ******* Dialogs *************************
	 public void InputDialog(String title, String comment){ 
		
		 
		  
		 // The anonymous PromptDialog subclass handles the OK press. Only WRITE_MODE and
		 // WRITE_BLOCK write a file; in every other mode the text is just stored in mText for the
		 // caller's next step.
		 PromptDialog dlg = new PromptDialog(this,title,comment){
			 @Override
			 public boolean onOkClicked(String input) {
			      mText = input;
			      
			      if ((dMode == WRITE_MODE) || (dMode == WRITE_BLOCK)){
			    	  
			    	  // For a sheet save on the dark theme, the sheet is inverted for the write
			    	  // and inverted again afterwards, so the file holds light colours while the
			    	  // screen stays dark.
			    	  if ((theme == DARK_THEME) && (dMode != WRITE_BLOCK)){
			    		  
			    		   mSheetDraw.InvertSheet(); // back to light theme
			    		   WriteToPNG(mText);
			    		   mSheetDraw.InvertSheet();
			    	  }
			    	  else {
			    		  if (theme == DARK_THEME){
			    			  clipBitmap = mSheetDraw.InvertBitmap(clipBitmap);
			    			  WriteToPNG(mText);
			    			  clipBitmap = mSheetDraw.InvertBitmap(clipBitmap);
			    		  }
			    		  else
			    			  WriteToPNG(mText);
			    	  }
			      }
			      
			      // Every confirmed input ends in START_POINT, and the default text goes back to
			      // the current file name for the next prompt.
			      dMode = START_POINT; // back to normal
			      mDefaultText = mCurrentFile;
			      
			      return true;
			  }			  
		 };
	     dlg.show();
	 }
	 
	 /**
	  * Opens the Selector activity. The choice it makes reaches this class through the static
	  * fields, which onResume reads to relabel the symbol button.
	  */
	 private void SelectSymbol(){
		 // call Selector activity
		 vRotate = 0;
		 vFlip = false;
		 Intent selector = new Intent(this,Selector.class);
	     startActivity(selector);
	     ((Button) findViewById(R.id.blockbtn)).
 		setText("BLOCK");
	 }
	 
	 private void SelectBlock(){
		 // call block select
		 vRotate = 0;
		 vFlip = false;
		 // The dialog is built by onCreateDialog under DIALOG_SELECT_BLOCK.
		 pdraftrial.this.showDialog(DIALOG_SELECT_BLOCK);
	 }
	
	 /**
	  * Asks for confirmation first. Only YES goes on to the resolution dialog, which actually
	  * replaces the sheet.
	  */
	 public void AskNew(){
		  AlertDialog.Builder alertDialog = 
		 		  new AlertDialog.Builder(this);
		     alertDialog.setTitle("Create new schematic?");
		     alertDialog.setMessage("Any changes will be lost!");
		     alertDialog.setIcon(R.drawable.attention);        
		     alertDialog.setPositiveButton("YES",
		    		 new DialogInterface.OnClickListener() {
		    	 	 public void onClick(DialogInterface dialog,
		    		     int which) {    
		    	                    pdraftrial.this.showDialog(DIALOG_SELECT_RESOLUTION);  
           			 }
		     });
		        alertDialog.setNegativeButton("NO",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,
		             int which) {
		            dialog.cancel();
		            }
		        });

		        		        
		        alertDialog.show();
		 }
	 
	 public void QuitPalmDraft(){
			finish();
	 }
	 
	 public void AskQuit(){
		  AlertDialog.Builder alertDialog = 
		 		  new AlertDialog.Builder(this);
		  String prompt = "Save changes to \"" + mCurrentFile + ".png\"?";
		     alertDialog.setTitle("Quit palmDraft");
		     alertDialog.setMessage(prompt);
		     alertDialog.setIcon(R.drawable.attention);        
		     alertDialog.setPositiveButton("YES",
		    		 new DialogInterface.OnClickListener() {
		    	 	 public void onClick(DialogInterface dialog,
		    		     int which) {    
		    	                    // The write is followed by finishing the activity, so the dark
		    	                    // sheet is not inverted back.
		    	                    if (theme == DARK_THEME)
		    	                    	mSheetDraw.InvertSheet(); // back to light theme
		    	                    extension = ".png";
	    		    	       		WriteToPNG(mCurrentFile);
	    		    	       		// Clearing mChanged stops onDestroy from writing the same file
	    		    	       		// a second time.
	    		    	       		mChanged = false;
	    		    	       		QuitPalmDraft();
           			 }
		    	 }
		     );
		        alertDialog.setNegativeButton("NO",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,
		             int which) {
		            	// Declining the save also clears mChanged, so onDestroy discards the
		            	// edits.
		            	mChanged = false; // ignore changes
		            	QuitPalmDraft();
		            }
		        });

		        		        
		        alertDialog.show();
		 }
	 
	 public void AskClear(){
		  AlertDialog.Builder alertDialog = 
		 		  new AlertDialog.Builder(this);
		     alertDialog.setTitle("Clear working sheet?");
		     alertDialog.setMessage("Any changes will be lost!");
		     alertDialog.setIcon(R.drawable.attention);        
		     alertDialog.setPositiveButton("YES",
		    		 new DialogInterface.OnClickListener() {
		    	 	 public void onClick(DialogInterface dialog,
		    		     int which) {    
		    	                    // Clearing redraws the template on the existing bitmap,
		    	                    // recentres the zoom, shows the sheet, and ResetUI then saves
		    	                    // the empty sheet.
		    	                    mDefaultText = "";
		    	                    mSheetDraw.DrawTemplate();
		    	                    resetZoomState(1.0f);
		    	        			ShowSheet();
		    	        			ResetUI();
		    	    				Message("Sheet cleared",0);
        			 
		    	 }
		    	 }
		     );
		        alertDialog.setNegativeButton("NO",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,
		             int which) {
		            dialog.cancel();
		            }
		        });

		        		        
		        alertDialog.show();
		 }
	 
	// handle dialogs **********************************
		 
		 @Override
		    protected Dialog onCreateDialog(int id) {
		        // Builds one of the list dialogs by id. A list that is null yields a dialog with
		        // only a title. Click handlers, and the file lists before showDialog, call
		        // removeDialog so the next showDialog builds the dialog again from a fresh mFileList.
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);        
		        switch(id) {
		            case DIALOG_SELECT_BLOCK:
		                builder.setTitle("Please select a block operation:");
		                if (mSelectList == null) {
		                    return builder.create();
		                }		    
		                builder.setItems(mSelectList, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which){
		                    	
		                        String mChosenSelect = mSelectList[which];
		                        if (mChosenSelect.length() > 0) 
		                        {
		                        	
		                           pdraftrial.this.removeDialog(DIALOG_SELECT_BLOCK);
		                           // Turns the list position into a command code, e.g. position 2
		                           // gives 2002, S_MOVE.
		                           HandleSelector(which + S_SELECT);
		                        }  
		                    }
		                });		  
		   
		            break;
		            case DIALOG_LOAD_FILE:	           
		                builder.setTitle("Please choose a schematic to open:");
		                if (mFileList == null) {
		                    return builder.create();
		                }
		                // Sorting before setItems makes the shown order and the array order the
		                // same, so mFileList[which] is the entry the user tapped.
		                Arrays.sort(mFileList);
		                builder.setItems(mFileList, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which){
		                    	
		                    	mChosenFile = mFileList[which];
		                    	Arrays.sort(mFileList);
		                        if ((mChosenFile.length() > 0) && (LoadFile(mChosenFile) != 0)){
		                           // LoadFile replaced the sheet. ResetUI and the zoom reset then
		                           // start the loaded sheet clean.
		                         
		                           pdraftrial.this.removeDialog(DIALOG_LOAD_FILE);
		                           ResetUI();
		                           resetZoomState(1.0f);	                          
		                           mCurrentFile = mChosenFile;
		                           // Keeps only the base name, e.g. "demo.png" becomes "demo". A
		                           // name with no dot is kept whole.
		                           int dotIndex = mCurrentFile.lastIndexOf('.');
		                           if (dotIndex >= 0)
		                        	  mCurrentFile = mCurrentFile.substring(0, dotIndex);
		                        }
		                    }
		                });		  
		   
		            break;
		            case DIALOG_IMPORT:	           
		                builder.setTitle("Please choose a block to import");
		                if (mFileList == null) {
		                    return builder.create();
		                }
		                Arrays.sort(mFileList);
		                builder.setItems(mFileList, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which){
		                    	
		                    	mChosenFile = mFileList[which];
		                    
		                        if (mChosenFile.length() > 0){
		                        	File extpath = Environment.getExternalStorageDirectory();
		                    		String sdcardPath = extpath.getPath();
		                        	String imageInSD = "/" + sdcardPath + "/pDraft/" + mChosenFile;
		       
		                        	 if (clipBitmap != null){
		    		    				clipBitmap.recycle();
		    		    				clipBitmap = null;
		                        	 }
		    					
		                        	 // The imported block is used as it is stored, in light
		                        	 // colours, and is placed through the paste path
		                        	 // (S_PUT_BLOCK).
		                        	 clipBitmap = BitmapFactory.decodeFile(imageInSD);
		                        	 dSymbol = S_PUT_BLOCK;
		                        	 dMode = END_POINT;		                          
		                             pdraftrial.this.removeDialog(DIALOG_IMPORT);
		                             ((Button) findViewById(R.id.blockbtn)).
		                  		     setText("IMPORT");	  
		                             Message("Tap on destination and press OK", 0);
		                             // S_PUT_BLOCK has no case in HandleSelector, so this call
		                             // only sets dMode to START_POINT.
		                             HandleSelector(S_PUT_BLOCK);
		                        }  
		                    }
		                });		  
		   
		            break;
		            case DIALOG_CUSTOM:	
		            	
		                // Works like the block import but under its own dialog id, with the same
		                // paste setup.
		                builder.setTitle("Please choose a custom symbol to import");
		                if (mFileList == null) {
		                    return builder.create();
		                }

		                Arrays.sort(mFileList);
		                builder.setItems(mFileList, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which){
		                    	
		                    	mChosenFile = mFileList[which];
		                    
		                        if (mChosenFile.length() > 0) 
		                        {
		                        	File extpath = Environment.getExternalStorageDirectory();
		                    		String sdcardPath = extpath.getPath();
		                        	String imageInSD = "/" + sdcardPath + "/pDraft/" + 
						    	               			mChosenFile;
		                        	if (clipBitmap != null){
		    		    				clipBitmap.recycle();
		    		    				clipBitmap = null;
		                        	}
		                        	clipBitmap = 
		    		    					BitmapFactory.decodeFile(imageInSD);
		                        	dSymbol = S_PUT_BLOCK;
		                        	dMode = END_POINT;
		    		    				 
		                             
		                             ((Button) findViewById(R.id.blockbtn)).
		                  		     setText("IMPORT");	  
		                             Message("Tap on destination and press OK", 0);
		                             HandleSelector(S_PUT_BLOCK);
		                             
		                        }  
		                    }
		                });		  
		   
		            break;
		            case DIALOG_SELECT_RESOLUTION:	           
		                builder.setTitle("Please select new schematic size (or cancel):");
		                if (rSelectList == null) {
		                    return builder.create();
		                }		                
		                builder.setItems(rSelectList, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which){
		                    	
		                    	// Position 0 keeps the 1920x1080 default, 1 selects 1080x720 and 2
		                    	// selects 720x480. msg carries the same size for the confirmation
		                    	// toast.
		                    	sheetW = 1920;
		                    	sheetH = 1080;
		                    	String msg = "1920x1080";
		                    	if (which == 1){
		                    		sheetW = 1080;
		                    		sheetH = 720;
		                    		msg = "1080x720";
		                    	}
		                    	if (which == 2){
		                    		sheetW = 720;
		                    		sheetH = 480;
		                    		msg = "720x480";
		                    	}
		                    	
		                    	// The sheet is redrawn and the file name reset only when the new
		                    	// bitmaps were allocated; otherwise CreateSheet has already shown
		                    	// its error toast.
		                    	if (CreateSheet(sheetW,sheetH) != 0){
		                    		      if (which != 2)
		                    		    	  Alert("ATTENTION - LITE VERSION",
		                    					 "Can open & create but not save LARGE or MEDIUM schematics.");
		                    			   mCurrentFile = "untitled";
		                                   mDefaultText = "";
		                                   mSheetDraw.DrawTemplate();
		                                   resetZoomState(1.0f);
		                    			   ShowSheet();
		                    			   ResetUI();
		                    			   Message("New sheet: " + msg, 0);
		                    	}
		                    }
		                });		  
		   
		            break;
		        }	     
		        
	     
	        // One Cancel button is shared by every dialog built here.
	        builder.setNegativeButton("Cancel", null);
	     
	        return builder.show();
	    }
	    
		 
		 /**
		  * Builds mFileList from the pDraft folder on external storage, keeping entries that end
		  * in the current extension plus any subdirectories.
		  */
		 private void loadFileList() {
				// files with the current extension in the pDraft folder
				
				File mPath = new File(Environment.getExternalStorageDirectory() + "/pDraft/");
		        // Starts empty, so a permission failure below still leaves a usable, empty list.
		        mFileList = new String[0];
		        
		        try {
		        	// Creates the folder if needed, so a first run still finds an existing
		        	// directory.
		        	mPath.mkdirs();
		        }
		        catch(SecurityException e) {
		        	Message("Unable to write on the sd card " + e.toString(), 0);
		        	return;
		        }
		        
		        if(mPath.exists()) {
		            FilenameFilter filter = new FilenameFilter() {      
		                public boolean accept(File dir, String filename) {
		                    File sel = new File(dir, filename);
		                    boolean show =  filename.endsWith(extension) || sel.isDirectory();
		        
		                    return show;
		                }       
		            };       
		            // Entries are bare names, not full paths; callers prefix the pDraft path
		            // themselves.
		            mFileList = mPath.list(filter);
		        }
		        else {
		            mFileList = new String[0];
		        }
		    }
		 
		 /**
		  * Writes the sheet, or clipBitmap when dMode is WRITE_BLOCK, as PNG to pDraft/fname plus
		  * the current extension, creating the folder if it is missing.
		  */
		 private void WriteToPNG(String fname){
			
			 // Names shorter than 2 characters are rejected with a toast and nothing is written.
			 if (fname.length() < 2){
				 	Message("Please provide valid filename", 0);
			 }
			 else if ((sheetH != 480) && (sheetW != 720)){
				 	// The save is refused only when sheetH is not 480 and sheetW is not 720 at the
				 	// same time. So 720x480 passes, while 1920x1080 and 1080x720 are stopped here.
				 	Alert("ATTENTION - LITE VERSION",
					      "You can save and export only SMALL size (720x480) schematics.");				 
			 }
			 else {
				File extpath = Environment.getExternalStorageDirectory();
				File f;   
				File file;
				String sdcard = extpath.getPath();
				f = new File(Environment.getExternalStorageDirectory() + "/pDraft");
				if(!f.isDirectory()){
				    File folder=new File(sdcard+"/pDraft");
				      folder.mkdir();
				}	
				
				 file = new File(sdcard + "/pDraft/", fname + extension);
					  
				 OutputStream outStream = null;
				 try{
			         outStream = new FileOutputStream(file);			        
			         
			         // In block mode on the dark theme, the clipboard is inverted only for the
			         // duration of the write.
			         if ((dMode == WRITE_BLOCK) && (clipBitmap != null)){
			        	 if (theme == DARK_THEME){
			        		 clipBitmap = mSheetDraw.InvertBitmap(clipBitmap);
			        		 clipBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			        		 clipBitmap = mSheetDraw.InvertBitmap(clipBitmap);
			        	 }
				         else
				           clipBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			         }
			         else {
			        	 // Quality 100 has no effect on PNG, which is lossless.
			        	 sheetBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			         }
			         outStream.flush();
			         outStream.close();
			         
			         // Only a schematic save renames the current file; saving a block leaves
			         // mCurrentFile unchanged.
			         if (dMode == WRITE_BLOCK)
			            Message("Block saved as " +  fname + extension, 0); 
			         else {
			        	    Message("Schematic saved as " +  fname + extension, 0);
			        	    mCurrentFile  = fname;
			         }
			        } catch(Exception e) {
			            Message("Error writing to SDCARD...", 0);
			            if (outStream != null)
			            	try {
			            		outStream.close();
			            	} catch (IOException x) {
			            	}
			        }
			 }
		 }
					
		
		/**
		 * Replaces both sheet bitmaps with new w x h bitmaps and returns 1 on success. It returns
		 * 0 for a size below 1 in either direction or when memory runs out, and a toast explains
		 * which; the old sheet and sheetW, sheetH then stay.
		 */
		private int CreateSheet(int w, int h){ // returns 0 if FAILS
			int ret = 1;
			
			if ((w < 1) || (h < 1)){  // invalid schematic file
				Message("Error processing this schematic..", 0);
				sheetW = sheetBitmap.getWidth();
				sheetH = sheetBitmap.getHeight();
				ret = 0;
			}
			else{
		
				try{
					
					// The new bitmaps are allocated before the old ones are recycled, so a
					// failure leaves the current sheet whole.
					Bitmap newSheet = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					Bitmap newSaved = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					if (sheetBitmap != null){
						sheetBitmap.recycle();
						sheetBitmap = null;
					}
					if (savedBitmap != null){
						savedBitmap.recycle();
						savedBitmap = null;
					}
					
					sheetBitmap = newSheet;
				    savedBitmap = newSaved;
				}
				catch(OutOfMemoryError e) {
					Message("Not enough Memory to process this schematic..", 0);
					sheetW = sheetBitmap.getWidth();
					sheetH = sheetBitmap.getHeight();
					return 0;
				}
				// A new canvas is needed because the old one still targets the recycled bitmap.
				sheetCanvas = new Canvas(sheetBitmap);
			}
			return ret;
		}
				
		
		/**
		 * Opens a PNG from pDraft as the new sheet. The decoded size (capped at 1920x1080) decides
		 * the sheet size, the image is drawn at the top-left, and the dark theme inverts it after
		 * drawing. It returns 0 if the file could not be loaded, and the old sheet stays.
		 */
		private int LoadFile(String fname){ // returns 0 if FAILS
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			
			File extpath = Environment.getExternalStorageDirectory();
			String sdcardPath = extpath.getPath();
			String imageInSD = "/" + sdcardPath + "/pDraft/" + fname;
			 if (clipBitmap != null){
 				clipBitmap.recycle();
 				clipBitmap = null;
         	 }
			
			Bitmap newBitmap = null;
		    try{
		    	// Passing opts fills in outWidth and outHeight as the file is decoded. When
		    	// decoding fails, these are not positive, so CreateSheet rejects the size.
		    	newBitmap = BitmapFactory.decodeFile(imageInSD, opts);
		    }
		    catch(OutOfMemoryError e) {
				Message("Not enough Memory to load this large schematic..", 0);
				return 0;
			}
		
	
		    // Sizes above the cap are clamped, and the drawing at (0,0) below crops the rest; e.g.
		    // a 2400x1200 image yields a 1920x1080 sheet.
		    sheetW = opts.outWidth;
		    if (sheetW > 1920) sheetW = 1920;
		    sheetH = opts.outHeight;
		    if (sheetH > 1080) sheetH = 1080;
		    
		    int ret = CreateSheet(sheetW,sheetH);
		    if (ret != 0){
			
				sheetCanvas.drawBitmap(newBitmap,0f,0f,null);
				if (newBitmap != null) newBitmap.recycle();
				// Files are stored light, so a dark theme inverts the loaded picture. SaveCanvas
				// then records the loaded state.
				if (theme == DARK_THEME) mSheetDraw.InvertSheet();
				mSheetDraw.SaveCanvas();
				Message("Loaded " + mChosenFile, 0);
			
		    }
		    return ret;
		}
		
		
		/**
		 * Copies every bundled sample from the app's assets into pDraft, made first when missing,
		 * overwriting files with the same names.
		 */
		private void RefreshSamples(){
			new File(Environment.getExternalStorageDirectory() + "/pDraft").mkdirs();
			copyFileFromAssets(mContext,"palmdraft.pdf");
			copyFileFromAssets(mContext,"demo.png");
			copyFileFromAssets(mContext,"large.png");
			copyFileFromAssets(mContext,"CPU6502.sym");
			copyFileFromAssets(mContext,"FLIPFLOP.sym");
		    copyFileFromAssets(mContext,"block.blk");
		    copyFileFromAssets(mContext,"legend.png");
		    copyFileFromAssets(mContext,"analog.png");
		    copyFileFromAssets(mContext,"electric.png");
		    copyFileFromAssets(mContext,"network.png");
		    copyFileFromAssets(mContext,"small.png");
		    copyFileFromAssets(mContext,"medium.png");
		    copyFileFromAssets(mContext,"symbols.zip");
		    
		}		
		
		/**
		 * Runs from onCreate after sheetCanvas exists. Only when the pDraft folder is missing does
		 * it create it, copy the samples and draw the demo image onto the sheet as the starting
		 * file "demo".
		 */
		public  void  CreateSamples(){
			
			// demo files to Ext. Storage
			// if not already there. 
			
			File f;   
			File extpath = Environment.getExternalStorageDirectory();
			String sdcard = extpath.getPath();
			f = new File(Environment.getExternalStorageDirectory() + "/pDraft");
			if(!f.isDirectory()){
			    File folder=new File(sdcard+"/pDraft");
			      folder.mkdir();
			      RefreshSamples();
			      mCurrentFile = "demo";
			      // The demo comes from the app's drawable resources, not from the copied PNG, so
			      // this drawing does not wait on the asset copy.
			      Bitmap tBitmap = BitmapFactory.decodeResource(mZoomView.getResources(),R.drawable.demo);
			      sheetCanvas.drawBitmap(tBitmap,0f,0f,null);
			}		
		}
		
		/**
		 * Streams one asset into pDraft under the same name. Any failure is printed and swallowed,
		 * so callers never see an error and a partial file may remain.
		 */
		public static void copyFileFromAssets(Context context,
				String fileNameWithExtension) {
			InputStream fin = null;
			OutputStream fout = null;
			File extpath = Environment.getExternalStorageDirectory();
			String sdcard = extpath.getPath();
			try {
				fin = context.getAssets().open(fileNameWithExtension);
				String destFilename = sdcard + "/pDraft/" + fileNameWithExtension;
				fout = new FileOutputStream(new File(destFilename));
				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1, writing only the count
				// actually read.
				while ((read = fin.read(buffer, 0, buffer.length)) != -1) {
					fout.write(buffer, 0, read);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing the input does not
				// skip closing the output.
				if (fin != null)
					try {
						fin.close();
					} catch (IOException e) {
						
					}
				if (fout != null)
					try {
						fout.close();
					} catch (IOException e) {
						
					}

			}
		}
		
		// features reserved for the full version

		private void shareSchematic() {
			// Feature-gated: shows an alert and does nothing else.
			Alert("ATTENTION - LITE VERSION",
				   "Only full version of palmDraft can share schematics.");
			
		}
		
		private void exportGallery() {
			Alert("ATTENTION - LITE VERSION",
					   "Only full version of palmDraft can export schematics.");
			
		}

		// utilities
		public static void Message(String s, int v){
			
			// Shows s as a short toast through the static application context, so static methods
			// and dialog callbacks can call it. Every caller in this class passes 0 for v.
			String message = (s == "") ? Float.toString(v) : s;
			Toast toast = Toast.makeText(mContext,
			         message, 
			          Toast.LENGTH_SHORT);
			          toast.show();          
		}
		
		public void Alert(String title, String message){
			 (new AlertDialog.Builder(this))
			   .setTitle(title)
			   .setMessage(message)
			   .setIcon(R.drawable.attention)
			   .setNeutralButton("OK", 
					             new DialogInterface.OnClickListener() {
		           // The OK button only dismisses the alert; nothing else runs.
		           public void onClick(DialogInterface dlg, int which) { 
		               			}
		           }).show();	 
		}	 
}
