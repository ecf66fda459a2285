/*
 * Keeps seven groups of SMS templates in memory, slotCount strings each, and converts them to and
 * from a byte array. toBytes writes every group with writeUTF in a fixed order (classic, love,
 * holiday, funny, prank, wedding, blessing). loadBytes reads them back in the same order, so the
 * two methods must change together. getTemplate and setTemplate pick a group by type 0 to 6 and
 * ignore out-of-range indexes. The constructor fills every slot with the group name followed by
 * its index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 短信模版存储类
 *
 */
public final class SmsTemplateStore {
	//短信模版文件
	public String storeName = "ColorMsg";
	
	//短信模版个数
	private int slotCount = 10;

	//经典短信模版
	private String classicSms[];

	//爱情短信模版
	private String loveSms[];

	//节日短信模版
	private String holidaySms[];

	//搞笑短信模版
	private String funnySms[];

	//整人短信模版
	private String prankSms[];

	//结婚短信模版
	private String weddingSms[];

	//祝福短信模版
	private String blessingSms[];

	/**
	 * 构造函数
	 */
	public SmsTemplateStore() {
		// Default texts are built from these names, giving 经典短信0 through 经典短信9 for ten slots.
		final String classicName = "经典短信";
		final String loveName = "爱情短信";
		final String holidayName = "节日短信";
		final String funnyName = "搞笑短信";
		final String prankName = "整人短信";
		final String weddingName = "结婚短信";
		final String blessingName = "祝福短信";

		// Every array is sized by slotCount at construction, and the serialised layout depends on
		// that count, so data written with one count reads back correctly only with the same
		// count.
		classicSms = new String[slotCount];
		loveSms = new String[slotCount];
		holidaySms = new String[slotCount];
		funnySms = new String[slotCount];
		prankSms = new String[slotCount];
		weddingSms = new String[slotCount];
		blessingSms = new String[slotCount];

		for (int i = 0; i < slotCount; i++) {
			classicSms[i] = new StringBuffer().append(classicName).append(i).toString();
			loveSms[i] = new StringBuffer().append(loveName).append(i).toString();
			holidaySms[i] = new StringBuffer().append(holidayName).append(i).toString();
			funnySms[i] = new StringBuffer().append(funnyName).append(i).toString();
			prankSms[i] = new StringBuffer().append(prankName).append(i).toString();
			weddingSms[i] = new StringBuffer().append(weddingName).append(i).toString();
			blessingSms[i] = new StringBuffer().append(blessingName).append(i).toString();
		}
	}

	/**
	 * 将模板信息转成byte[]
	 * @return 返回模板信息的byte[]
	 */
	public final byte[] toBytes() {
		// Stays null when an IOException occurs, so callers get null instead of bytes.
		byte[] data = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(
					(OutputStream) byteStream);
			// Each writeUTF writes a two-byte length followed by modified UTF-8 bytes, so ten
			// slots give 70 strings in all.
			for (int i = 0; i < slotCount; i++) {
				// A template longer than 65535 encoded bytes throws UTFDataFormatException, which
				// is caught below, and toBytes then returns null.
				dataStream.writeUTF(classicSms[i]);
			}

			for (int i = 0; i < slotCount; i++) {
				dataStream.writeUTF(loveSms[i]);
			}

			for (int i = 0; i < slotCount; i++) {
				dataStream.writeUTF(holidaySms[i]);
			}

			for (int i = 0; i < slotCount; i++) {
				dataStream.writeUTF(funnySms[i]);
			}

			for (int i = 0; i < slotCount; i++) {
				dataStream.writeUTF(prankSms[i]);
			}

			for (int i = 0; i < slotCount; i++) {
				dataStream.writeUTF(weddingSms[i]);
			}

			for (int i = 0; i < slotCount; i++) {
				dataStream.writeUTF(blessingSms[i]);
			}

			// The bytes are copied out before the streams are closed, and closing byte-array
			// streams does not affect the copy.
			data = byteStream.toByteArray();
			dataStream.close();
			byteStream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 将输入的byte[]添加到模块中．
	 * @param data 要载入的彩信模板信息byte[]
	 */
	public final void loadBytes(byte[] data) {
		// Groups are overwritten as they are read, so a short or corrupt array throws part way
		// through, leaving earlier groups replaced and later ones unchanged.
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					data);
			DataInputStream dataStream = new DataInputStream(
					byteStream);

			for (int i = 0; i < slotCount; i++) {
				classicSms[i] = dataStream.readUTF();
			}

			for (int i = 0; i < slotCount; i++) {
				loveSms[i] = dataStream.readUTF();
			}

			for (int i = 0; i < slotCount; i++) {
				holidaySms[i] = dataStream.readUTF();
			}

			for (int i = 0; i < slotCount; i++) {
				funnySms[i] = dataStream.readUTF();
			}

			for (int i = 0; i < slotCount; i++) {
				prankSms[i] = dataStream.readUTF();
			}

			for (int i = 0; i < slotCount; i++) {
				weddingSms[i] = dataStream.readUTF();
			}

			for (int i = 0; i < slotCount; i++) {
				blessingSms[i] = dataStream.readUTF();
			}

			dataStream.close();
			byteStream.close();
		}
		catch (IOException e) {
			// Read failures are only printed, and no error reaches the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 根据模板类型和索引得到对应的模板
	 * 
	 * @param templateType   0 经典短信模版
	 * 						 1 爱情短信模版
	 * 						 2 节日短信模版
	 * 						 3 搞笑短信模版
	 * 						 4 整人短信模版
	 * 						 5 结婚短信模版
	 * 						 6 祝福短信模版
	 * @param index    模板索引
	 * @return 相应的短信信息
	 */
	public final String getTemplate(int templateType, int index) {
		String s = null;
		// Indexes outside 0..slotCount-1 give null; for example, index 10 with ten slots.
		if (index < 0 || index >= slotCount) {
			return null;
		}
		// A type outside 0..6 matches no case, so the method returns null here too.
		switch (templateType) {
		case 0:
			s = classicSms[index];
			break;
		case 1:
			s = loveSms[index];
			break;
		case 2:
			s = holidaySms[index];
			break;
		case 3:
			s = funnySms[index];
			break;
		case 4:
			s = prankSms[index];
			break;
		case 5:
			s = weddingSms[index];
			break;
		case 6:
			s = blessingSms[index];
			break;
		}
			return s;
	}

	/**
	 * 添加模板
	 * 
	 * @param templateType   0 经典短信模版
	 * 						 1 爱情短信模版
	 * 						 2 节日短信模版
	 * 						 3 搞笑短信模版
	 * 						 4 整人短信模版
	 * 						 5 结婚短信模版
	 * 						 6 祝福短信模版
	 * @param index  模板索引
	 * @param template  短信模板
	 */
	public final void setTemplate(int templateType, int index, String template) {
		// Out-of-range indexes and unknown types leave every group unchanged.
		if (index < 0 || index >= slotCount) {
			return;
		}
		switch (templateType) {
		case 0:
			classicSms[index] = template;
			break;
		case 1:
			loveSms[index] = template;
			break;
		case 2:
			holidaySms[index] = template;
			break;
		case 3:
			funnySms[index] = template;
			break;
		case 4:
			prankSms[index] = template;
			break;
		case 5:
			weddingSms[index] = template;
			break;
		case 6:
			blessingSms[index] = template;
			break;
		}
	}
}
