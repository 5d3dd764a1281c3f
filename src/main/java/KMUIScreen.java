/*
 * Static helpers for two jobs: telling whether a key event is the left or right soft key, and
 * saving or loading string and int pairs in a record store. Storage goes through one shared store
 * reference, so calls must run open, then read or write, then close; the writeData and readData
 * overloads that take a name run that sequence themselves. Every storage error is caught and
 * ignored, so a failure shows only as records not written or array entries left unchanged.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

 public class KMUIScreen
 {
  // <set variable values>
  static final int SOFT_LEFT=-20000;
  static final int SOFT_RIGHT=-30000;
  
  /**
   * Each KEY constant is a key code and the matching ACTION constants are the game actions
   * accepted with it; pairs 2 and 3 each accept two actions.
   */
  protected static final int LEFT_SOFTKEY_KEY_1 = -21;
	protected static final int LEFT_SOFTKEY_ACTION_1 = 0;

  protected static final int RIGHT_SOFTKEY_KEY_1 = -22;
  protected static final int RIGHT_SOFTKEY_ACTION_1 = 0;

  protected static final int LEFT_SOFTKEY_KEY_2 = -6;
  protected static final int LEFT_SOFTKEY_ACTION_2_1 = Integer.MIN_VALUE;
  protected static final int LEFT_SOFTKEY_ACTION_2_2 = 0;

  protected static final int RIGHT_SOFTKEY_KEY_2 = -7;
  protected static final int RIGHT_SOFTKEY_ACTION_2_1 = Integer.MIN_VALUE;
  protected static final int RIGHT_SOFTKEY_ACTION_2_2 = 0;

  protected static final int LEFT_SOFTKEY_KEY_3 = -1;
  protected static final int LEFT_SOFTKEY_ACTION_3_1 = 8;
  protected static final int LEFT_SOFTKEY_ACTION_3_2 = 0;

  protected static final int RIGHT_SOFTKEY_KEY_3 = -4;
  protected static final int RIGHT_SOFTKEY_ACTION_3_1 = 8;
  protected static final int RIGHT_SOFTKEY_ACTION_3_2 = 0;

  protected static final int LEFT_SOFTKEY_KEY_4 = 57345;
  protected static final int LEFT_SOFTKEY_ACTION_4 = 0;

  protected static final int RIGHT_SOFTKEY_KEY_4 = 57346;
  protected static final int RIGHT_SOFTKEY_ACTION_4 = 0;

  protected static final int LEFT_SOFTKEY_KEY_5 = -6;
  protected static final int LEFT_SOFTKEY_ACTION_5 = 8;

  protected static final int RIGHT_SOFTKEY_KEY_5 = -7;
  protected static final int RIGHT_SOFTKEY_ACTION_5 = 8;
  
  protected static final int LEFT_SOFTKEY_KEY_6 = 21;
	protected static final int LEFT_SOFTKEY_ACTION_6 = 0;

  protected static final int RIGHT_SOFTKEY_KEY_6 = 22;
  protected static final int RIGHT_SOFTKEY_ACTION_6 = 0;

  protected static final int LEFT_SOFTKEY_KEY_7 = -202;
  protected static final int LEFT_SOFTKEY_ACTION_7 = 9;

  protected static final int RIGHT_SOFTKEY_KEY_7 = -203;
  protected static final int RIGHT_SOFTKEY_ACTION_7 = 10;

  /**
   * True when any of the seven pairs matches. For example, key code -6 matches with game action
   * Integer.MIN_VALUE or 0 through pair 2, and with 8 through pair 5.
   */
  public static final boolean isLeftSoftkeyPressed(int gameAction, int keyCode) {
		return (gameAction == LEFT_SOFTKEY_ACTION_1 && keyCode == LEFT_SOFTKEY_KEY_1)
				|| ((gameAction == LEFT_SOFTKEY_ACTION_2_1 || gameAction == LEFT_SOFTKEY_ACTION_2_2) && keyCode == LEFT_SOFTKEY_KEY_2)
				|| ((gameAction == LEFT_SOFTKEY_ACTION_3_1 || gameAction == LEFT_SOFTKEY_ACTION_3_2) && keyCode == LEFT_SOFTKEY_KEY_3)
				|| (gameAction == LEFT_SOFTKEY_ACTION_4 && keyCode == LEFT_SOFTKEY_KEY_4)
				|| (gameAction == LEFT_SOFTKEY_ACTION_5 && keyCode == LEFT_SOFTKEY_KEY_5)
				|| (gameAction == LEFT_SOFTKEY_ACTION_6 && keyCode == LEFT_SOFTKEY_KEY_6)
				|| (gameAction == LEFT_SOFTKEY_ACTION_7 && keyCode == LEFT_SOFTKEY_KEY_7)
			;
	}
 
	public static final boolean isRightSoftkeyPressed(int gameAction, int keyCode) {
		return (gameAction == RIGHT_SOFTKEY_ACTION_1 && keyCode == RIGHT_SOFTKEY_KEY_1)
				|| ((gameAction == RIGHT_SOFTKEY_ACTION_2_1 || gameAction == RIGHT_SOFTKEY_ACTION_2_2) && keyCode == RIGHT_SOFTKEY_KEY_2)
				|| ((gameAction == RIGHT_SOFTKEY_ACTION_3_1 || gameAction == RIGHT_SOFTKEY_ACTION_3_2) && keyCode == RIGHT_SOFTKEY_KEY_3)
				|| (gameAction == RIGHT_SOFTKEY_ACTION_4 && keyCode == RIGHT_SOFTKEY_KEY_4)
				|| (gameAction == RIGHT_SOFTKEY_ACTION_5 && keyCode == RIGHT_SOFTKEY_KEY_5)
				|| (gameAction == RIGHT_SOFTKEY_ACTION_6 && keyCode == RIGHT_SOFTKEY_KEY_6)
				|| (gameAction == RIGHT_SOFTKEY_ACTION_7 && keyCode == RIGHT_SOFTKEY_KEY_7);
	}
	

  static public int sound = 1;
  // </set variable values>
  
  // ---------------------
  private static RecordStore rs = null;  
  // ---------------------

  // ------ Write data in the file system ------
  public static void writeData(String name, String[] sData, int[] iData)
  {
    openRecStore(name);
    writeData(sData, iData);
    closeRecStore();
  }

  // --------- Read data from application memory----------
  public static void readData(String name, String[] sData, int[] iData, int max, boolean sort)
  {
    openRecStore(name);
    readData(sData, iData, max, sort);
    closeRecStore();
  }

  // ------------------------------------------
  // ----------- Open rec. and close it -------
  // ------------------------------------------

  public static void openRecStore(String name)
  {
    try
    {
      // The true flag creates the store if it does not exist; on failure rs keeps its previous
      // value, which may be null or a closed store.
      rs = RecordStore.openRecordStore(name, true);
    }
    catch (Exception e)
    {
    }
  }

  public static void closeRecStore()
  {
    try
    {
      // A null or already closed store throws here, and the exception is ignored.
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  // -------- Delete rec.store of KM ----------
  public static void deleteRecStore(String name)
  {
    // listRecordStores returns null when the suite owns no stores, so nothing is deleted then; a
    // missing name throws and is ignored.
    if (RecordStore.listRecordStores() != null)
    {
      try
      {
        RecordStore.deleteRecordStore(name);
      }
      catch (Exception e)
      {
      }
    }
  }

  // --------- Write data in application memory ---------
  public static void writeData(String[] sData, int[] iData)
  {
    try
    {
      ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();
      DataOutputStream strmDataType = new DataOutputStream(strmBytes);

      // Each pair becomes its own new record: writeUTF's 2-byte length and modified UTF-8 bytes,
      // followed by a 4-byte int. Existing records are kept, so writing the same data twice stores
      // it twice. iData must be at least as long as sData, or the loop stops at the first missing
      // index after the earlier records were added.
      for (int i = 0; i < sData.length; i++)
      {
        strmDataType.writeUTF(sData[i]);
        strmDataType.writeInt(iData[i]);
        strmDataType.flush();
        byte[] record = strmBytes.toByteArray();
        rs.addRecord(record, 0, record.length);
        // Without the reset every record would also contain all earlier pairs.
        strmBytes.reset();
      }
      strmBytes.close();
      strmDataType.close();
    }
    catch (Exception e)
    {
    }
  }

  // --------- Read data from application memory----------
  public static void readData(String[] sData, int[] iData, int max, boolean sort)
  {
    try
    {
      // A record larger than 50 bytes makes getRecord throw and ends the read, so a stored string
      // can take at most 44 encoded bytes: 50 minus 2 length bytes minus 4 int bytes.
      byte[] Data = new byte[50]; // 50 length max.
      // The stream reads the same array that getRecord refills, and reset rewinds it to the start
      // for each record.
      ByteArrayInputStream strmBytes = new ByteArrayInputStream(Data);
      DataInputStream strmDataType = new DataInputStream(strmBytes);
      if (rs.getNumRecords() > 0)
      {
        ComparatorInt comp = new ComparatorInt();
        int i = 0;
        // With sort false no comparator is given, so records come in the store's own unspecified
        // order.
        RecordEnumeration re = rs.enumerateRecords(null, sort ? comp : null, false);
        // sData and iData must hold at least max entries; entries past the number of records read
        // stay unchanged.
        while (re.hasNextElement() && i < max)
        {
          rs.getRecord(re.nextRecordId(), Data, 0);
          sData[i] = strmDataType.readUTF();
          iData[i] = strmDataType.readInt();
          i++;
          strmBytes.reset();
        }
        comp.compareIntClose();
        re.destroy();
       }
      strmBytes.close();
      strmDataType.close();
    }
    catch (Exception e)
    {
    }
  }


  public static void readData(String[] sData, int[] iData, int max)
  {
    try
    {
      byte[] Data = new byte[50]; // 50 length max.
      ByteArrayInputStream strmBytes = new ByteArrayInputStream(Data);
      DataInputStream strmDataType = new DataInputStream(strmBytes);
      if (rs.getNumRecords() > 0)
      {
        ComparatorInt comp = new ComparatorInt();
        int i = 0;
        // Behaves like the sorted overload called with sort true.
        RecordEnumeration re = rs.enumerateRecords(null, comp, false);
        while (re.hasNextElement() && i < max)
        {
          rs.getRecord(re.nextRecordId(), Data, 0);
          sData[i] = strmDataType.readUTF();
          iData[i] = strmDataType.readInt();
          i++;
          strmBytes.reset();
        }
        comp.compareIntClose();
        re.destroy();
      }
      strmBytes.close();
      strmDataType.close();
    }
    catch (Exception e)
    {
    }
  }
 }
