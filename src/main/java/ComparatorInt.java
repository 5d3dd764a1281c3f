import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

/**
 * Orders records written by KMUIScreen.writeData (a UTF name, then an int of points) by points,
 * highest first.
 */
public class ComparatorInt implements RecordComparator
{
	private DataInputStream strmData1;
	private DataInputStream strmData2;

	/**
	 * A record with more points precedes one with fewer; equal points are equivalent. Records
	 * that can't be read are equivalent too.
	 */
	public int compare(byte[] rec1, byte[] rec2)
	{
		try
		{
			// The streams are kept in fields, so each call first closes the last call's pair; the
			// final pair stays open until compareIntClose.
			compareIntClose();
			strmData1 = new DataInputStream(new ByteArrayInputStream(rec1));
			strmData2 = new DataInputStream(new ByteArrayInputStream(rec2));
			strmData1.readUTF();
			strmData2.readUTF();
			int points1 = strmData1.readInt();
			int points2 = strmData2.readInt();
			// More points precede, so a sort comes out highest first, e.g. 30 before 12.
			if (points1 > points2) return RecordComparator.PRECEDES;
			if (points1 < points2) return RecordComparator.FOLLOWS;
		}
		catch (Exception e)
		{
		}
		return RecordComparator.EQUIVALENT;
	}

	/**
	 * Closes the streams that the last compare left open.
	 */
	public void compareIntClose()
	{
		try
		{
			if (strmData1 != null) strmData1.close();
			if (strmData2 != null) strmData2.close();
		}
		catch (Exception e)
		{
		}
		strmData1 = null;
		strmData2 = null;
	}
}
