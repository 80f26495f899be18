/*
 * Runs a note-keeping MIDlet that stores notes in an RMS record store, lets some of them be
 * password protected, and keeps a single password in a separate store. The constructor loads the
 * password, builds every screen and command, then reads each stored item into dataV and shows it
 * row for row in RecordsL. startApp checks a launch counter and starts a splash whose SplashDone
 * callback opens either the first-password form or the list. Each command reaches commandAction,
 * which branches on the screen it came from. Shared fields such as currentItemIdx,
 * currentItemDetail, isCurrDel and passwdEntered carry state from one screen to the next, and the
 * password is written back on save, on exit and in destroyApp.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class MobilePad extends MIDlet implements CommandListener, SplashScreenListener
{
	/* 
	   Nomenclature:
	   1) Item(s) refer to all records(both normal and confidential) stored in RS.
	   2) Note(s) refer to normal Items.
	   3) Confidential Note(s) refer to password protected Items.
	   4) Password refers to application-wide password only.
	*/
	
	/* Application Constants */
	private static final String appName = "Mobile Pad";
	/**
	 * Shown in verText, which appears in the splash reminder and the Check Version alert.
	 */
	private static final String appVer  = "Version 1.0";
	/**
	 * Shown as one long StringItem on CommF when Help is chosen; CommF is cleared first so it
	 * never holds both this and the About text.
	 */
	private static final String hlpStr  = "In Menu screen, select New to create a new item." +
								  "Select the type of note you would like to create and then start filling up your note title and contents. " +
								  "Password to access confidential information is required once only per application startup. " + 
								  "Login once and gain access to all secured notes. " + 
								  "Use the Send function to send the information to your friends (supported on phones with WMA; Nokia 3100,3200,3300,3595,6220,6800,6810,6820,7200,7600 and 6225). " +
								  "IMPORTANT: Please remember to store this password safely." + 
								  "If you forget your password, you will lose all your information. For enquiry, please call/sms PADHELP to 555-0100";
	
	/**
	 * Shown on CommF in place of the help text when About is chosen.
	 */
	private static final String aboutStr = "Mobile Pad lets you store information and option to password protect the information." +
								   "No more worries if you lost your phone or lent your phone to friends. " + 
								   "Learn more about MobilePad and get the latest tips by visiting http://www.notepad-vendor.example/mobile/mobilepad.asp. " + 
								   "MobilePad is developed by Sample Apps Ltd. For more info, call 555-0100 or email help@notepad-vendor.example";
	
	/* Record Store name used to store record */
	private static final String rsPrefName = "MobilePadPref01";
	/**
	 * Store holding one record per item; each record's RMS id is kept in Item.recordId and is the
	 * key for every later read, update and delete.
	 */
	private static final String rsDataName = "MobilePadData01";
	private static final int MaxPasswdLen = 10;
	/* Maximum length of the note title */	
	private static final int maxLenTitle = 25;
	/* Maximum length of content of note */
	private static final int maxLenContent = 250;
	/* Maximum length of password */
	private static final int maxPasswdLen = 20;
	/**
	 * Alert timeout in milliseconds, so timed alerts close after three seconds.
	 */
	private static final int alertTimeOut = 3000;
	
	/* Application local variables */
	private String passwd = "";
	/**
	 * Becomes true after one correct entry on EnterPassF and is never reset, so every confidential
	 * item stays open until the MIDlet restarts.
	 */
	private boolean passwdEntered = false;
	/**
	 * Chosen on NewOptionL (index 0 gives false, any other index gives true) and read when NewF
	 * saves, to mark the new ItemDetail and Item and to pick the list icon.
	 */
	private boolean isCurrConfiNote = false;
	private boolean isCurrNew = false;
	/**
	 * Tells the EnterPassF OK handler where to go after a correct password: true re-runs
	 * showDelete, false re-runs showView.
	 */
	private boolean isCurrDel = false;
	/**
	 * Set by loadPref when the preference store has no record 1; SplashDone then sends the user to
	 * setPasswdNewF before the list.
	 */
	private boolean firstTime = false;
	
	/* UI objects */
	private ItemDetail currentItemDetail;
	/**
	 * Row picked in RecordsL; the same number indexes dataV, and the save and delete handlers use
	 * it after the user has moved on to another screen.
	 */
	private int currentItemIdx;
	/**
	 * RecordsL is IMPLICIT, so selecting a row fires the list's select command, which
	 * commandAction sends to its final branch and so to showView.
	 */
	private List RecordsL, NewOptionL;
	private Form setPasswdF, setPasswdNewF, CommF,ViewF,EnterPassF,NewF,DeleteF,EnterNumF,SendingF, VersionF;
	/**
	 * Holds one Item per record, in the same order as the rows of RecordsL; each insert, removal
	 * or rebuild updates both so that an index means the same item in each.
	 */
	private Vector dataV;
	private Command ViewC, NewC, DeleteC, PasswdStpC, HelpC, AboutC, ExitC, OkC, SaveC, CancelC, BackC, LstUpdC, SendC, cvC;
	private TextField noteTitle, noteContent,noteTitleN,noteContentN;
	private TextField oldpasswd, passwd1, passwd2,passwdNew1,passwdNew2,enterPasswd,numToSend;
	private Image noteImg,confiImg;
	/**
	 * Chooses between the counted-launch start path with expiry and the plain splash path in
	 * startApp.
	 */
	private boolean trialVersion = true;
	/**
	 * Built in startApp and shown by SplashDone and showCV; in the counted path it also reports
	 * the launches left.
	 */
	private String verText;
	
	/* App Records stuff */
	private int usageNum=0 , maxUsage=3;
    
	/**
	 * Order matters: loadPref runs first so firstTime and passwd are known before any screen is
	 * shown, and loadRecordsItemName runs last because it fills RecordsL and uses the icons loaded
	 * just before it.
	 */
	public MobilePad()
	{
		super();
		dataV = new Vector();
		
		/* Load the stored password from RMS */
		loadPref();
		
		RecordsL = new List(appName, List.IMPLICIT);
		NewOptionL = new List(appName + ": New", List.IMPLICIT);
		setPasswdF = new Form(appName + ": Set Password");
		setPasswdNewF = new Form(appName + ": Set Password (First Time)");
		ViewF = new Form(appName + ": View/Edit");
		CommF = new Form(appName);
		NewF = new Form(appName + ": New");
		EnterPassF = new Form(appName + ": Enter Password");
		DeleteF = new Form(appName + ": Delete");
		EnterNumF = new Form(appName + ": Enter Number");
		SendingF = new Form(appName + ": Sending Message");	
		
		ViewC = new Command("View/Edit", Command.ITEM, 0);
		NewC = new Command("New", Command.ITEM, 0);
		DeleteC = new Command("Delete", Command.ITEM, 0);
		PasswdStpC = new Command("Password Setup", Command.ITEM, 0);
		HelpC = new Command("Help", Command.ITEM, 0);
		AboutC = new Command("About", Command.ITEM, 0);
		ExitC = new Command("Exit", Command.EXIT, 0);
		
		BackC = new Command("Back", Command.BACK, 0);
		OkC = new Command("Ok", Command.ITEM, 0);
		SaveC = new Command("Save", Command.ITEM, 0);
		CancelC = new Command("Cancel", Command.BACK, 0);
		LstUpdC = new Command("Last Updated", Command.ITEM, 0);
		SendC = new Command("Send", Command.ITEM, 0);
		cvC = new Command("Check Version", Command.ITEM, 0);
		
		noteTitle = new TextField("Title", "", maxLenTitle, TextField.ANY);
		noteContent = new TextField("Note", "", maxLenContent, TextField.ANY);
		noteTitleN = new TextField("Title", "", maxLenTitle, TextField.ANY);
		noteContentN = new TextField("Note", "", maxLenContent, TextField.ANY);
		
		oldpasswd = new TextField("Old Password", "", maxPasswdLen, TextField.PASSWORD);
		passwd1 = new TextField("Password", "", maxPasswdLen, TextField.PASSWORD);
		passwd2 = new TextField("Retype Password", "", maxPasswdLen, TextField.PASSWORD);
		passwdNew1 = new TextField("Password", "", maxPasswdLen, TextField.PASSWORD);
		passwdNew2 = new TextField("Retype Password", "", maxPasswdLen, TextField.PASSWORD);
		enterPasswd = new TextField("Password", "", maxPasswdLen, TextField.PASSWORD);
		
		numToSend = new TextField("Phone Number", "", 30, TextField.PHONENUMBER);
		
		RecordsL.addCommand(ViewC);
		RecordsL.addCommand(NewC);
		RecordsL.addCommand(DeleteC);
		RecordsL.addCommand(PasswdStpC);
		RecordsL.addCommand(cvC);
		RecordsL.addCommand(HelpC);
		RecordsL.addCommand(AboutC);
		RecordsL.addCommand(ExitC);		
		
		ViewF.addCommand(SaveC);
		ViewF.addCommand(BackC);
		ViewF.addCommand(LstUpdC);
		ViewF.addCommand(SendC);
		ViewF.append(noteTitle);
		ViewF.append(noteContent);
		CommF.addCommand(BackC);
		
		NewOptionL.addCommand(BackC);
		NewOptionL.addCommand(OkC);
		
		setPasswdF.addCommand(SaveC);
		setPasswdF.addCommand(CancelC);
		setPasswdF.append(oldpasswd);
		setPasswdF.append(passwd1);
		setPasswdF.append(passwd2);		
		
		setPasswdNewF.addCommand(SaveC);
		setPasswdNewF.append(passwdNew1);
		setPasswdNewF.append(passwdNew2);
		
		NewF.addCommand(SaveC);
		NewF.addCommand(CancelC);
		NewF.append(noteTitleN);
		NewF.append(noteContentN);
		
		EnterPassF.addCommand(OkC);
		EnterPassF.addCommand(CancelC);
		EnterPassF.append(new StringItem("Please Enter Password to continue.", null));
		EnterPassF.append(enterPasswd);
		
		DeleteF.addCommand(OkC);
		DeleteF.addCommand(CancelC);
		
		EnterNumF.addCommand(OkC);
		EnterNumF.addCommand(CancelC);
		EnterNumF.append(new StringItem("Please Enter Number to Send.", null));
		EnterNumF.append(numToSend);
		
		SendingF.append(new StringItem("Sending Message.", null));
		
		NewOptionL.setCommandListener(this);		
		RecordsL.setCommandListener(this);
		setPasswdF.setCommandListener(this);
		setPasswdNewF.setCommandListener(this);
		ViewF.setCommandListener(this);
		CommF.setCommandListener(this);
		NewF.setCommandListener(this);
		EnterPassF.setCommandListener(this);
		DeleteF.setCommandListener(this);
		EnterNumF.setCommandListener(this);	
		
		try
		{				
			// If either image fails to load, the IOException is swallowed before either choice is
			// appended, so NewOptionL stays empty and any icon field that was not loaded stays
			// null.
			noteImg = Image.createImage("/note.png");
			confiImg = Image.createImage("/confi.png");
			
			NewOptionL.append(" Normal Note", noteImg);
			NewOptionL.append(" Confidential Note (Protected)", confiImg);
		}
		catch(IOException ee){}
		
		loadRecordsItemName();
	}       
   
	private void showMain()
   	{
   		Display dis = Display.getDisplay(this);  
   		dis.setCurrent(RecordsL);
   	}
   	
   	/**
   	 * Alert.FOREVER keeps the version text up until the user dismisses it, and then the screen
   	 * that was current comes back.
   	 */
   	private void showCV()
	{
		Alert aa = new Alert(appName,verText, null, AlertType.INFO);
        aa.setTimeout(Alert.FOREVER);
		Display dis = Display.getDisplay(this);  
   		dis.setCurrent(aa);
	}
   	
    /**
     * Writes the password back when the platform destroys the MIDlet, the same as doExit does for
     * the Exit command.
     */
    protected void destroyApp(boolean parm1) throws MIDletStateChangeException
	{ 
		savePref();
	}

    protected void pauseApp()
	{
	}

    /**
     * In the counted path, applicationExpired both checks and advances the launch count, so each
     * call here uses up one launch. When it reports expiry, an Exit-only form replaces the splash;
     * that form's Exit reaches the final ExitC branch of commandAction, because the form matches
     * none of the screen fields.
     */
    protected void startApp() throws MIDletStateChangeException
	{ 
		String vv = "";
		
		if (!trialVersion)
		{
			verText = appName + " - " + appVer + " [Copyright 2004]";
			SplashScreen ss = new SplashScreen(Display.getDisplay(this), null);
			ss.setListener(this);
		}
		else
		{
			if (applicationExpired())
			{
				Form fe = new Form("Trial Version");
				fe.addCommand(ExitC);
				fe.append("MobilePad has expired.\nPlease download the commercial version for unlimited use at www.notepad-vendor.example (applicable for worldwide mobile users). Please email support@notepad-vendor.example if you need help.");
				fe.setCommandListener(this);
				Display.getDisplay(this).setCurrent(fe);
			}
			else
			{
				vv = appName + " - Trial " + appVer + " [Copyright 2004]";
				verText = vv + ". You have " + (maxUsage-usageNum) + " usage left.";
				SplashScreen ss = new SplashScreen(Display.getDisplay(this), null);
				ss.setListener(this);   			   		
			}
			
		}
	}
    
    /**
     * Called by the splash when it finishes. A first run must pass through setPasswdNewF, which
     * has no Cancel, before the list is reached; otherwise the counted path shows the
     * launches-left alert for alertTimeOut and then moves to RecordsL.
     */
    public void SplashDone()
	{		
		if (firstTime)
		{
			Alert aa = new Alert(appName,"Please set the password for the first time.", null, AlertType.INFO);
        	aa.setTimeout(Alert.FOREVER);
        
        	Display dis = Display.getDisplay(this);  
   			dis.setCurrent(aa, setPasswdNewF);				
		}
		else
		{
			if (!trialVersion) showMain();
			else // Remind user of usage left.
			{
				Alert aa = new Alert(appName,verText, null, AlertType.INFO);
        		aa.setTimeout(alertTimeOut);
        
        		Display dis = Display.getDisplay(this);  
   				dis.setCurrent(aa,RecordsL);
			}
		}
	}
	
    /**
     * Saves the password before notifyDestroyed, because destroyApp is not called when the MIDlet
     * ends itself this way.
     */
    public void doExit()
	{
		savePref();
		notifyDestroyed();
	}
   
    /**
     * The password is stored as the raw bytes of record 1. getRecord returns null for an empty
     * record, giving an empty password. A missing record 1 throws InvalidRecordIDException, which
     * marks a first run. Any other failure is only printed, so passwd keeps its empty default.
     */
    private void loadPref()
    {
    	byte[] data;
    	
        try
        {
			RecordStore rs = RecordStore.openRecordStore(rsPrefName, true);
			try
			{
				data = rs.getRecord(1);
				
					
				if (data!=null)
					passwd = new String(data, 0, data.length);
				
				else 
					passwd = "";			
			}
			catch (InvalidRecordIDException iri)
			{
				// First time
				firstTime = true;				
			}
			finally
			{
				rs.closeRecordStore();
			}
		}

        catch (Exception e)
        { 
            e.printStackTrace();
        }
    }
    
    /**
     * The first write uses addRecord, which in a new store gets id 1, the id loadPref reads; after
     * that record 1 is overwritten in place. The store is closed in finally whether or not the
     * write worked.
     */
    private void savePref()
    {
    	byte[] data;
    	
        RecordStore rs = null;
        try
        {
			rs = RecordStore.openRecordStore(rsPrefName, true);
			data = passwd.getBytes();
			
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}		
		}

        catch (Exception e)
		{ 
			e.printStackTrace();
		}
        finally
        {
        	try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    /**
     * Builds dataV from every record in the data store. Records for which Item.parseItem returns
     * null are skipped. An InvalidRecordIDException stops the loop early but still leads to
     * sortAndDisp with what was loaded; any other exception skips sortAndDisp, leaving RecordsL
     * empty.
     */
    private void loadRecordsItemName()
    {
    	byte[] data;
    	
        try
        {
			RecordStore rs = RecordStore.openRecordStore(rsDataName, true);
			// With no filter, no comparator and no tracking, the visiting order is left to the
			// platform, which is why dataV is passed through QSortMP.QSort afterwards.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int recId;
			
			try
			{
				while (re.hasNextElement())
				{
					recId = re.nextRecordId();
					data = rs.getRecord(recId);
					Item idoc = Item.parseItem(data, recId);
					
					if (idoc != null) dataV.addElement(idoc);
				}
			}
			
			catch (InvalidRecordIDException iri)
			{
				// Failed to load! We have a problem.
				iri.printStackTrace();
			}	
			finally
			{
				re.destroy();
				rs.closeRecordStore();
			}
								
			// Runs only after the store is closed; any exception before this point leaves the list
			// unbuilt.
			sortAndDisp();
		}

        catch (Exception e)
		{ 
			e.printStackTrace();
		}
    }
    
    /**
     * After QSortMP.QSort runs over the whole vector (with an end index of -1 when it is empty),
     * RecordsL is emptied and rebuilt so that row i shows dataV element i. The confidential icon
     * is used when Item.passwd is set.
     */
    private void sortAndDisp()
    {
    	QSortMP.QSort(dataV, 0, (dataV.size()-1));
			
		while (RecordsL.size() > 0) RecordsL.delete(0);
					
		for (int i=0; i<dataV.size(); i++)
		{
			Item idoc = (Item)dataV.elementAt(i);
						
			if (idoc.passwd) RecordsL.append(idoc.getItemName(), confiImg);
			else RecordsL.append(idoc.getItemName(), noteImg);
		}		
    }
    
    /**
     * A confidential item opened before any password entry is sent to EnterPassF with isCurrDel
     * false; after a correct entry the OK handler calls this method again and the second call
     * reads the item. The full ItemDetail is read from the store by recordId, not from dataV,
     * which holds only names and flags.
     */
    private void showView()
    {
    	currentItemIdx = RecordsL.getSelectedIndex();
		// No row is selected, for example when the list is empty, so nothing is shown.
		if (currentItemIdx == -1) return;
		Item idoc = (Item)dataV.elementAt(currentItemIdx);
    	
    	if (!passwdEntered && idoc.passwd)
		{
			/* Show Enter Password Screen */
			isCurrDel = false;
			enterPasswd.setString("");
			Display dis = Display.getDisplay(this);  
			dis.setCurrent(EnterPassF);
		}
		else
		{				
			RecordStore rs = null;
			try
			{
				rs = RecordStore.openRecordStore(rsDataName, true);
				byte[] data= rs.getRecord(idoc.recordId);
				
				if (data != null)
				{
					// Kept in currentItemDetail so the ViewF Save, Last Updated and Send handlers
					// can use it without reading the store again.
					currentItemDetail = ItemDetail.parseItemDetail(data, idoc.recordId);
					
					noteTitle.setString(currentItemDetail.ItemName);
					noteContent.setString(currentItemDetail.ItemDetail);
					
					Display dis = Display.getDisplay(this);  
					dis.setCurrent(ViewF);
				}
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
    }
    
    /**
     * DeleteF is emptied before the selection check, so a second visit never shows leftover lines.
     * Like showView, a locked confidential item goes first to EnterPassF, this time with isCurrDel
     * true so the OK handler comes back here.
     */
    private void showDelete()
    {    	
		while (DeleteF.size() > 0) DeleteF.delete(0);
		
    	currentItemIdx = RecordsL.getSelectedIndex();
		if (currentItemIdx == -1) return;
		Item idoc = (Item)dataV.elementAt(currentItemIdx);  	
    	
    	if (!passwdEntered && idoc.passwd)
		{
			/* Show Enter Password Screen */
			isCurrDel = true;
			enterPasswd.setString("");
			Display dis = Display.getDisplay(this);  
			dis.setCurrent(EnterPassF);
		}
    	else
    	{
    		DeleteF.append("Are you sure to delete the Note?");
    		DeleteF.append(new StringItem("Title", idoc.getItemName()));
    		
    		Display dis = Display.getDisplay(this);  
			dis.setCurrent(DeleteF);		
    	}
    }
    
    /**
     * The counter is one byte in record 1 of store MobilePad02. For example, stored values 0
     * through 3 are each read, raised by one and written back, returning false; once 4 is read it
     * is not raised and true is returned. A store error shows an alert and returns false.
     */
    private boolean applicationExpired()
    {
    	boolean ret = false;
    	byte[] data;
    	
    	try
    	{
			RecordStore rs = RecordStore.openRecordStore("MobilePad02", true);
			
			data = new byte[1];
			
			// First launch: no record yet, so the count starts at 0 and 1 is stored, giving
			// verText 3 - 0 = 3 launches left.
			if (rs.getNumRecords() == 0)
			{
				usageNum = 0;
				data[0] = (byte)(usageNum + 1);
				
				rs.addRecord(data, 0, 1);				
			}
			else
			{
				data = rs.getRecord(1);	
				usageNum = (int)data[0];
						
				if (usageNum <= maxUsage)
				{					
					data[0] = (byte)(usageNum + 1);
					
					rs.setRecord(1, data, 0, 1);					
				}
				else // Application has expired. No more usage left.
					ret = true;
			}
			
			rs.closeRecordStore();			
		}
		catch (RecordStoreFullException rc)
		{
			Alert aa = new Alert(appName,"Insufficient memory. Please free up some memory for this application to work.", null, AlertType.ERROR);
        	Display dis = Display.getDisplay(this);  
   			dis.setCurrent(aa);		
		}
		catch (RecordStoreException rr)
		{
			Alert aa = new Alert("Mobile Oad","Error occured writing to phone memory. Please go to Help screen and call/email us about your problem.", null, AlertType.ERROR);
        	Display dis = Display.getDisplay(this);  
   			dis.setCurrent(aa);			
		}
		
    	return ret;
    }

	/************************************************************************/
	public void commandAction(Command comm, Displayable disp)
	{	
		if (disp == RecordsL)
		{
			if (comm == ViewC)
			{
				showView();				
			}
			else if (comm == NewC)
			{
				Display dis = Display.getDisplay(this);  
				dis.setCurrent(NewOptionL);				
			}
			else if (comm == DeleteC)
			{
				showDelete();
			}
			else if (comm == PasswdStpC)
			{
				oldpasswd.setString("");
				passwd1.setString("");
				passwd2.setString("");
				
				Display dis = Display.getDisplay(this);  
				dis.setCurrent(setPasswdF);
			}
			else if (comm == HelpC)
			{
				while (CommF.size() > 0) CommF.delete(0);				
				CommF.append(new StringItem(hlpStr, null));
				CommF.setTitle(appName + ": Help");	
				Display.getDisplay(this).setCurrent(CommF);				
			}
			else if (comm == AboutC)
			{
				while (CommF.size() > 0) CommF.delete(0);				
				CommF.append(new StringItem(aboutStr, null));		
				CommF.setTitle(appName + ": About Mobile Pad");	
				Display.getDisplay(this).setCurrent(CommF);
			}
			else if (comm == ExitC)
			{
				doExit();
			}
			else if (comm == cvC)
				showCV();
			else
				showView();				
		}
		
		/*
			Note note editing screen
		*/
		else if (disp == ViewF)
		{
			 // Writes the edited title and content into currentItemDetail and the matching Item,
			 // stores the bytes under the same recordId, and updates the row in place. The list is
			 // not sorted again, so the row stays at currentItemIdx.
			 if (comm == SaveC)
			{				
				currentItemDetail.setItemName(noteTitle.getString());
				currentItemDetail.setItemDetail(noteContent.getString());
				
				Item item = (Item)dataV.elementAt(currentItemIdx);
				
				item.setItemName(noteTitle.getString());
				
				/* save noteContent to database */
				RecordStore rs = null;
				try
				{
					rs = RecordStore.openRecordStore(rsDataName, true);		
					
					byte[] data = ItemDetail.toBytes(currentItemDetail);
					
					// setRecord replaces the existing record, so the item keeps its recordId and
					// its position in dataV.
					rs.setRecord(currentItemDetail.recordId, data, 0, data.length);
										
					dataV.setElementAt(item, currentItemIdx);
					
					if (item.passwd) RecordsL.set(currentItemIdx, item.getItemName(), confiImg);					 
					else RecordsL.set(currentItemIdx, item.getItemName(), noteImg);
					
					Alert aa = new Alert(appName + ": Saving Item", "Save Ok", null, AlertType.INFO);
					aa.setTimeout(alertTimeOut);
					Display.getDisplay(this).setCurrent(aa);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					Alert aa = new Alert(appName + ": Saving Item", "Save Fail\n" + e.getMessage(), null, AlertType.ERROR);
					aa.setTimeout(alertTimeOut);
					Display.getDisplay(this).setCurrent(aa);
				}				
				finally
				{
					try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
				}
			}
			else if ( comm == BackC)
			{
				showMain();
				
				/* Free memory */	
				currentItemDetail = null;
			}
			else if ( comm == LstUpdC)
			{
				// Formats the stored time as hour:minute and then day-month-year. For example
				// minute 5 becomes "05", giving 9:05 rather than 9:5; Calendar.MONTH counts from
				// 0, hence the +1.
				Date date = new Date(currentItemDetail.getLastUpdated());
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				int minute = cal.get(Calendar.MINUTE);
				String minStr;
				
				if (minute < 10) minStr = '0' + Integer.toString(minute);//two digits
				else minStr = Integer.toString(minute);				
				
				String time = cal.get(Calendar.HOUR_OF_DAY) + ":" + minStr + '\n' +
					cal.get(Calendar.DAY_OF_MONTH) + '-' + (cal.get(Calendar.MONTH)+1) + '-' + cal.get(Calendar.YEAR);
				
				Alert aa = new Alert(appName + ": Last Updated", time, null, AlertType.INFO);
				Display.getDisplay(this).setCurrent(aa);
			}
			else if (comm == SendC)
			{				
				// EnterNumF's OK handler reads noteTitle and noteContent directly, so what is sent
				// is the text now in the fields, saved or not.
				Display.getDisplay(this).setCurrent(EnterNumF);				
			}
		}
		
		else if (disp == CommF)
		{
			showMain();	
		}
		
		/*
			Set Password screen
		*/
		else if (disp == setPasswdF)
		{
			if (comm == SaveC)
			{
				String pp1 = oldpasswd.getString();
				String pp2 = passwd1.getString();
				String pp3 = passwd2.getString();
				
				// The old password must match exactly (compareTo returns 0) before the two new
				// entries are compared.
				if (pp1.compareTo(passwd) != 0)
				{
					Alert aa = new Alert(appName + ": Password", "Old Password Incorrect.", null, AlertType.WARNING);
					aa.setTimeout(Alert.FOREVER);
        			Display.getDisplay(this).setCurrent(aa);
				}
				else if (pp2.compareTo(pp3)==0)
				{	
					passwd = pp2;
					savePref();
					
					Alert aa = new Alert(appName + ": Password", "Password change successful.", null, AlertType.INFO);
					aa.setTimeout(Alert.FOREVER);
        			Display.getDisplay(this).setCurrent(aa,RecordsL);
				}
				else
				{
					Alert aa = new Alert(appName + ": Password", "Password does not match.", null, AlertType.WARNING);
					aa.setTimeout(Alert.FOREVER);
        			Display.getDisplay(this).setCurrent(aa);					
				}
				
				// Runs on every Save, whether or not the change worked.
				firstTime = false;
			}
			else if (comm == CancelC)
			{
				showMain();				
			}
		}	
		
		else if (disp == setPasswdNewF)
		{
			// First-password form: it has no Cancel, so it can only be left by saving. On a
			// mismatch the warning alert returns to this form, because setCurrent(Alert) restores
			// the screen that was current.
			if (comm == SaveC)
			{
				String pp1 = passwdNew1.getString();
				if (pp1.compareTo(passwdNew2.getString())==0)
				{	
					passwd = pp1;
					savePref();
					
					Alert aa = new Alert(appName + ": Password", "Password set successful.", null, AlertType.INFO);
					aa.setTimeout(Alert.FOREVER);
        			Display.getDisplay(this).setCurrent(aa,RecordsL);
				}
				else
				{
					Alert aa = new Alert(appName + ": Password", "Password does not match.", null, AlertType.WARNING);
					aa.setTimeout(Alert.FOREVER);
        			Display.getDisplay(this).setCurrent(aa);					
				}
				
				firstTime = false;
			}
		}
		
		/*
			New Note select screen
		*/
		else if (disp == NewOptionL)
		{
			if (comm == BackC)
			{
				showMain();				
			}
			else
			{
				// The new-note form and its fields are shared by both kinds of note; only
				// isCurrConfiNote and the title tell them apart.
				isCurrNew = true;
				
				if (NewOptionL.getSelectedIndex() == 0)
				{
					isCurrConfiNote = false;
					noteTitleN.setString("");
					noteContentN.setString("");
					
					NewF.setTitle(appName + ": New Note");
					Display.getDisplay(this).setCurrent(NewF);					
				}
				else // Confi note selected
				{
					isCurrConfiNote = true;
					noteTitleN.setString("");
					noteContentN.setString("");
					
					NewF.setTitle(appName + ": New Confidential Note");
					Display.getDisplay(this).setCurrent(NewF);							
				}
			}
		}
		
		/*
			New item
		*/
		else if (disp == NewF)
		{
			if (comm == CancelC)
			{
				showMain();				
			}
			else if (comm == SaveC)
			{
				String sTitle = noteTitleN.getString();
				// The title is the only required field; empty content is stored.
				if (sTitle.length()==0)
				{
					Alert aa = new Alert(appName + ": New Note", "Title cannot be empty.", null, AlertType.WARNING);
					Display.getDisplay(this).setCurrent(aa);
				}
				else
				{
					int recId;
					ItemDetail iDetail = new ItemDetail(sTitle, isCurrConfiNote, noteContentN.getString());
					
					RecordStore rs = null;
					try
					{
						rs = RecordStore.openRecordStore(rsDataName, true);							
					
						byte[] data = ItemDetail.toBytes(iDetail);	
						// addRecord returns the new RMS id, which Item needs for every later read,
						// update and delete.
						recId = rs.addRecord(data, 0, data.length);						
					
						Item iitem = new Item(sTitle, isCurrConfiNote);
						iitem.recordId = recId;						
						// The item goes on the end of both dataV and RecordsL, which keeps their
						// indexes aligned without sorting again.
						dataV.addElement(iitem);
						
						if (isCurrConfiNote) RecordsL.append(sTitle, confiImg);						 
						else RecordsL.append(sTitle, noteImg);
						
						// Selects the new row so that View or Delete acts on it straight away.
						RecordsL.setSelectedIndex(RecordsL.size()-1, true);
						
						Alert aa = new Alert(appName + ": Saving Item", "Save Ok", null, AlertType.INFO);
						aa.setTimeout(alertTimeOut);
						Display.getDisplay(this).setCurrent(aa,RecordsL);
					
						isCurrConfiNote = false;
						isCurrNew = false;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						
						Alert aa = new Alert(appName + ": Saving Item", "Save Fail\n" + e.getMessage(), null, AlertType.ERROR);
						aa.setTimeout(alertTimeOut);
						Display.getDisplay(this).setCurrent(aa);
					}					
					finally
					{
						try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
					}
				}
			}
		}
		
		/*
			Enter password screen
		*/
		else if (disp == EnterPassF)
		{
			if (comm == OkC)
			{				
				// An exact match sets passwdEntered for the session. The noteTitleN and
				// noteContentN fields are cleared, and the stored isCurrDel value decides whether
				// the pending delete or view is resumed.
				String passwdCur = enterPasswd.getString();				
				if (passwdCur.compareTo(passwd)==0)
				{					
					passwdEntered = true;
										
					/* Clear previous data */
					noteTitleN.setString("");
					noteContentN.setString("");					
					
					if (isCurrDel)
						showDelete();
					else
						showView();					
				}
				else
				{
					Alert aa = new Alert(appName + ": Enter Passsword", "Password incorrect. Please try again.", null, AlertType.ERROR);
        			Display dis = Display.getDisplay(this);  
   					dis.setCurrent(aa);			
				}
			}
			else if(comm == CancelC)
			{
				showMain();
			}
		}
		
		/* Delete item */
		else if (disp == DeleteF)
		{
			// The record is deleted from the store before it is removed from dataV and RecordsL.
			// If the store throws, the list and vector are left unchanged and stay aligned.
			if (comm == OkC)
			{
				// showDelete leaves currentItemIdx at -1 when nothing was selected; this guard
				// stops an out-of-range element access.
				if (currentItemIdx != -1)
				{
					Item item = (Item)dataV.elementAt(currentItemIdx);
					
					RecordStore rs = null;
					try
					{
						rs = RecordStore.openRecordStore(rsDataName, true);						
						rs.deleteRecord(item.recordId);						
						
						dataV.removeElementAt(currentItemIdx);									
						RecordsL.delete(currentItemIdx);
						
						Alert aa = new Alert(appName + ": Deleting Item", "Delete Success", null, AlertType.INFO);
						aa.setTimeout(alertTimeOut);
						Display.getDisplay(this).setCurrent(aa,RecordsL);			
					}
					catch (Exception e)
					{
						e.printStackTrace();
						
						Alert aa = new Alert(appName + ": Deleting Item", "Delete Fail\n" + e.getMessage(), null, AlertType.ERROR);
						aa.setTimeout(alertTimeOut);
						Display.getDisplay(this).setCurrent(aa);
					}
					finally
					{
						try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { e.printStackTrace(); }
					}
				}
			}
			else if (comm == CancelC)
			{
				showMain();
			}			
		}
		
		/* Send Note */
		else if (disp == EnterNumF)
		{
			if (comm == OkC)
			{	
				final String number = numToSend.getString();
				final String ti = noteTitle.getString();
				final String co = noteContent.getString();
				
				// The number is checked first, then the title; a message is attempted only when
				// both are non-empty.
				if ( number.length()==0) // Empty phone number string 
				{
					Alert aa = new Alert(appName + ": Sending Message", "Cannot send a message without a number.", null, AlertType.WARNING);
					aa.setTimeout(alertTimeOut);
					Display.getDisplay(this).setCurrent(aa);				
				}
				else if ( ti.length()==0) // Empty title
				{
					Alert aa = new Alert(appName + ": Sending Message", "Cannot send a message when title is empty.", null, AlertType.WARNING);
					aa.setTimeout(alertTimeOut);
					Display.getDisplay(this).setCurrent(aa);				
				}				
				else
				{
					/* check for wma support */
					boolean chk = true;
					
					try
					{
						// Checks that the messaging API class is present. sMessage is created only
						// after this check passes; if the class is missing, the exception is
						// caught and a warning alert is shown instead.
						Class.forName("javax.wireless.messaging.Message"); 
					}
					catch (Exception e)
					{ 
						Alert aa = new Alert(appName + ": Sending Message", "This function is not supported by your phone", null, AlertType.WARNING);
						aa.setTimeout(alertTimeOut);
						Display.getDisplay(this).setCurrent(aa);		
						chk = false;
					}
					
					if (chk)
					{				
						final sMessage message = new sMessage();						
				    	// Sending runs on its own thread so commandAction returns at once and the
				    	// UI is not blocked while the message goes out. The captured values are
				    	// final locals, as the anonymous class needs.
				    	new Thread()
				    	{
				    		int status;
				    		public void run()
				    		{
				    			status = message.sendMessage(number, "Message from " + appName + "\nTitle: " + ti + "\nContent: " + co);		    				
				    	
				    			// A status of 0 from sendMessage is treated as success; any other
				    			// value is shown as the error code.
				    			if (status == 0)
				    			{				    			
				    				Alert aa = new Alert(appName + ": Sending Message", "Message Sent Successfully", null, AlertType.WARNING);
									aa.setTimeout(alertTimeOut);
									Display.getDisplay(MobilePad.this).setCurrent(aa);				    		
				    			}
				    			else
				    			{
				    				Alert aa = new Alert(appName + ": Sending Message", "Error Sending Message. Error code is : " + status, null, AlertType.WARNING);
									aa.setTimeout(alertTimeOut);
									Display.getDisplay(MobilePad.this).setCurrent(aa);
				    		
				    			}
				    		}
				    	}.start();
					}
				}
			}
			else if (comm == CancelC)
			{
				Display.getDisplay(this).setCurrent(ViewF);				
			}
		}
		
		/*
			Exit Command
		*/
		else if (comm == ExitC)
		{
			doExit();
		}				
	}
	/************************************************************************/
}
