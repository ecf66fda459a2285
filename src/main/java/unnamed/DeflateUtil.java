package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * 数据解压精简版.
 */
public final class DeflateUtil {

	/**
	 * 扩展长度定长码基值.
	 */
	public static final int[] lengthBase = { 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8,
			0, 9, 0, 10, 1, 11, 1, 13, 1, 15, 1, 17, 2, 19, 2, 23, 2, 27, 2,
			31, 3, 35, 3, 43, 3, 51, 3, 59, 4, 67, 4, 83, 4, 99, 4, 115, 5,
			131, 5, 163, 5, 195, 5, 227, 0, 258 };

	/**
	 * 扩展距离定长码基值.
	 */
	public static final int[] distanceBase = { 0, 1, 0, 2, 0, 3, 0, 4, 1, 5, 1,
			7, 2, 9, 2, 13, 3, 17, 3, 25, 4, 33, 4, 49, 5, 65, 5, 97, 6, 129,
			6, 193, 7, 257, 7, 385, 8, 513, 8, 769, 9, 1025, 9, 1537, 10, 2049,
			10, 3073, 11, 4097, 11, 6145, 12, 8193, 12, 12289, 13, 16385, 13,
			24577 };

	/**
	 * 根据位长度表生成规范编码.
	 * 
	 * @param codes
	 *            位长度表的编码
	 * @param lens
	 *            位长度表
	 */
	public static final void buildCanonicalCodes(
			final int[] codes,
			final byte[] lens) {
		// 确定位长度表的个数
		int maxBitLen = 0;
		// The largest code length decides the size of the count and next-code arrays; the
		// increment makes room for index maxBitLen-1.
		for (int n = 0; n < lens.length; n++) {
			maxBitLen = maxBitLen > lens[n] ? maxBitLen : lens[n];
		}
		maxBitLen++;

		// 统计位长度表中相同位个数
		final short[] bitLenCount = new short[maxBitLen];
		for (int n = 0; n < lens.length; n++) {
			bitLenCount[lens[n]]++;
		}

		// 确定位长度表中最小编码
		int code = 0;
		final int[] nextCode = new int[maxBitLen];
		// Length 0 means the symbol is unused, so it must not take up code space.
		bitLenCount[0] = 0;
		for (int bits = 1; bits < maxBitLen; bits++) {
			// Canonical rule: the first code of length b is (first code of b-1 + count of b-1) <<
			// 1. For lengths {2,1,3,3} this gives codes 10, 0, 110, 111.
			code = (code + bitLenCount[bits - 1]) << 1;
			nextCode[bits] = code;
		}

		// 计算位长度表中的各连续码
		for (int n = 0; n < codes.length; n++) {
			final int len = lens[n];
			if (len != 0) {
				codes[n] = nextCode[len];
				nextCode[len]++;
			}
		}
	}

	/**
	 * 倒序每一位长度的编码字串.
	 * 
	 * @param codes
	 *            位长度表的编码
	 * @param lens
	 *            位长度表
	 */
	public static final void reverseBits(
			final int[] codes,
			final byte[] lens) {
		// Huffman codes are stored MSB-first, but the stream is read LSB-first, so each code is
		// reversed within its own length. For example, 110 of length 3 becomes 011.
		for (int n = 0; n < codes.length; n++) {
			int value = codes[n];
			int reversed = 0;
			for (int bit = 0; bit < lens[n]; bit++) {
				reversed = reversed | ((value >>> bit) & 1);
				reversed <<= 1;
			}
			codes[n] = reversed >>> 1;
		}
	}

	/**
	 * 确定定长码表.
	 * 
	 * @param litCodes
	 *            文字/长度编码
	 * @param litLens
	 *            文字/长度编码长度
	 * @param distCodes
	 *            距离编码
	 * @param distLens
	 *            距离编码长度
	 */
	public static final void buildFixedTables(
			final int[] litCodes,
			final byte[] litLens,
			final int[] distCodes,
			final byte[] distLens) {

		// 压缩数据块的固定表
		// Lit Value Bits Codes
		// --------- ---- -----
		// 0 - 143 8 00110000 through
		// 10111111
		// 144 - 255 9 110010000 through
		// 111111111
		// 256 - 279 7 0000000 through
		// 0010111
		// 280 - 287 8 11000000 through
		// 11000111

		for (int n = 0x00; n <= 0x8F; n++) {
			litCodes[n] = 0x30 + n; // 0 - 143
			litLens[n] = 8;
		}

		for (int n = 0x90; n <= 0xFF; n++) {
			litCodes[n] = 0x190 + n - 0x90; // 144 - 255
			litLens[n] = 9;
		}

		for (int n = 0x100; n <= 0x117; n++) {
			litCodes[n] = n - 0x100; // 256 - 279
			litLens[n] = 7;
		}

		// Only 280-285 are filled. Symbols 286-287 keep whatever the arrays already held.
		for (int n = 0x118; n < 0x11E; n++) {
			litCodes[n] = 0xC0 + n - 0x118; // 280 - 285
			litLens[n] = 8;
		}

		// 倒序每一位长度的编码字串
		reverseBits(litCodes, litLens);

		// 距离表
		for (int n = 0; n < distCodes.length; n++) {
			distCodes[n] = n;
			distLens[n] = 5;
		}

		// 倒序每一位长度的编码字串
		reverseBits(distCodes, distLens);
	}

	/**
	 * 确定解码树.
	 * 
	 * @param codes
	 *            编码
	 * @param lens
	 *            编码长度
	 * @param values
	 *            符号值
	 * @param tree
	 *            解码树
	 */
	public static final void buildDecodeTree(
			final int[] codes,
			final byte[] lens,
			final int[] values,
			final short[] tree) {
		// Node 0 is the root. Each new inner node takes the next pair of slots, so tree must hold
		// 2 entries per node, and counts beyond 32767 overflow the short type.
		int count = 1;

		// 树表
		for (int n = 0; n < tree.length; n++) {
			tree[n] = 0;
		}

		// 码长
		for (short codeLenIdx = 0; codeLenIdx < codes.length; codeLenIdx++) {

			if (lens[codeLenIdx] != 0) {
				// 位长度表
				short node = 0;

				// 代码数
				for (short i = 0; i < lens[codeLenIdx]; i++) {
					// 代码位
					final int bit = (codes[codeLenIdx] >>> i) & 1;
					if (tree[(node << 1) + 0] == 0) {
						tree[(node << 1) + 0] = (short) count;
						count++;
						tree[(node << 1) + 1] = (short) count;
						count++;
					}
					node = tree[(node << 1) + bit];
				}

				// A leaf is marked by -1 in its first slot, with the symbol value in the second.
				tree[(node << 1) + 0] = -1;
				tree[(node << 1) + 1] = (short) (values[codeLenIdx]);
			}
		}
	}

	/**
	 * 从解码树获得代码. bitBuffer[0] - bitbuffer, 已经读取的位代码值，预设为0 bitBuffer[1] - bitbufsize
	 * 
	 * @param bitBuffer
	 *            位缓冲及其位数
	 * @param tree
	 *            解码树
	 * 
	 * @return int 解码值
	 * @throws IOException
	 */
	public static final int decodeSymbol(
			final long[] bitBuffer,
			final short[] tree) throws IOException {
		// 代表解码树中的索引
		short treeIdx = 0;

		do {
			// 索引超出解码树范围
			if (treeIdx < 0 || (treeIdx << 1) + 1 >= tree.length) {
				throw new IOException("5");
			}

			// 通过检测树中第一个值是否为-1判断是否为代码.
			if (tree[(treeIdx << 1) + 0] == -1) {
				return tree[(treeIdx << 1) + 1];
			}

			// 树的索引，获取下一个以为代码
			treeIdx = tree[(treeIdx << 1) + (int) (bitBuffer[0] & 1L)];
			bitBuffer[0] >>>= 1;
			bitBuffer[1]--;
		} while (treeIdx != 0);

		// 文件异常
		throw new IOException("5");
	}

	/**
	 * 跳过GZip文件头.
	 * 
	 * @param inp
	 *            InputStream stream
	 * @throws IOException
	 */
	public static final void skipGzipHeader(final InputStream inp)
			throws IOException {
		// 文件头以"0x01F" "0x08B"开始
		final int a = inp.read();
		final int b = inp.read();
		final int c = inp.read();

		// 判别是否为GZip文件
		if (a != 0x01F || b != 0x08B || c != 0x008) {
			// 无效文件
			throw new IOException("0");
		}

		// Flag @3
		final int flag = inp.read();

		// 时间 @4-7
		// XFL @8
		// OS @9
		// read() byte by byte, as skip may move fewer bytes than asked
		for (int i = 0; i < 6; i++) {
			inp.read();
		}

		// 判别预留域
		if ((flag & 0x04) == 0x04) {
			// The extra field has a 2-byte little-endian length.
			int len = inp.read();
			len |= inp.read() << 8;
			for (int i = 0; i < len; i++) {
				inp.read();
			}
		}

		// 简单文件名
		if ((flag & 0x08) == 0x08) {
			//跳过
			while (true) {
				final int ch = inp.read();
				if (ch == 0) {
					break;
				}
				if (ch == -1) {
					throw new IOException("0");
				}
			}
		}

		// 文本注释
		if ((flag & 0x10) == 0x10) {
			while (true) {
				final int ch = inp.read();
				if (ch == 0) {
					break;
				}
				if (ch == -1) {
					throw new IOException("0");
				}
			}
		}

		// The optional header CRC16 is skipped without being checked.
		if ((flag & 0x02) == 0x02) {
			//跳过
			inp.read();
			inp.read();
		}
	}

	/**
	 * 确定CRC值.
	 * 
	 * @param atable
	 *            CRC查询表
	 * @param acrc32
	 *            初始CRC值
	 * @param abuf
	 *            byte[]待计算缓冲
	 * @param aoffset
	 *            起始位置
	 * @param alen
	 *            计算长度
	 * @return CRC32校验
	 */
	public static final int updateCrc32(
			final int[] atable,
			final int acrc32,
			final byte[] abuf,
			final int aoffset,
			final int alen) {
		// CRC 查询表
		int[] crcTable = atable;
		// Builds the table lazily, using a zero in entry 2 to mean the table has not been built
		// yet, so the caller's array is filled on first use.
		if (crcTable[0x02] == 0) {
			for (int n = 0; n < 0x100; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) == 1) {
						c = 0xEDB88320 ^ (c >>> 1);
					}
					else {
						c >>>= 1;
					}
				}
				crcTable[n] = c;
			}
		}

		// 合并现有值
		int crc = acrc32 ^ 0xFFFFFFFF;

		for (int n = 0; n < alen; n++) {
			crc = crcTable[(crc ^ (abuf[aoffset + n])) & 0xFF] ^ (crc >>> 8);
		}

		return crc ^ 0xFFFFFFFF;
	}
}
