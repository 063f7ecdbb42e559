package drarania.util.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds one DNS query or parsed reply. Arrays stay unset until parse runs, and authorities and
 * additionals are null when their count is zero.
 */
public final class DnsMessage {
	/** 当前消息的transaction id */
	private int transactionId = 0x0101;

	/** 保留字段，应该是 0x00 */
	private int reserved = 0x0;

	/** 是否需要递归解析 */
	private boolean recursionDesired = true;

	/** 查询类型 */
	private int queryType = DnsRecord.TYPE_A;

	/** 查询Class */
	private int queryClass = DnsRecord.CLASS_INTERNET;

	/** 查询(或回复)的地址 */
	private String hostname = null;

	/** 标志字段的低四位，非 0 表示无法处理 */
	private int opcode;

	/** 包含的 answer 数量 */
	private int answerCount;

	/** 包含的 authority 数量 */
	private int authorityCount;

	/** 包含的 additional 数量 */
	private int additionalCount;

	/** answers */
	public DnsRecord[] answers;

	/** authority */
	private DnsRecord[] authorities;

	/** additional */
	private DnsRecord[] additionals;

	/**
	 * Construct a DNS query message
	 * 
	 * @param type
	 *            Query Type
	 * @param clazz
	 *            Query Class (ignored, the class is always CLASS_INTERNET)
	 * @param name
	 *            query target
	 */
	public DnsMessage(int type, int clazz, String name) {
		this.queryType = type;
		this.queryClass = DnsRecord.CLASS_INTERNET;

		// Throws NullPointerException on a null name. The clazz argument is never stored.
		hostname = new String(name);
	}

	/**
	 * basic constructor
	 */
	public DnsMessage() {
	}

	/**
	 * Writes a domain name
	 * 
	 * @param os
	 *            The socket output stream
	 * @param name
	 *            The name to write
	 * @return If write was successful
	 */
	private static boolean writeName(DataOutputStream os, String name) {
		try {
			/* Keep writing sections of the name */
			int segmentStart = 0;
			int segmentEnd;
			for (; (segmentEnd = name
					.indexOf('.', segmentStart)) >= 0; segmentStart = segmentEnd + 1) {
				/* Write length and segment */
				os.writeByte((byte) (segmentEnd - segmentStart));
				// writeBytes keeps only the low byte of each char.
				os.writeBytes(name.substring(segmentStart, segmentEnd));
			}

			/* Check for any last segments */
			if (segmentStart < name.length()) {
				/* Write length and segment */
				os.writeByte((byte) (name.length() - segmentStart));
				os.writeBytes(name.substring(segmentStart));
			}

			/* Mark end */
			os.writeByte((byte) 0);

			/* Successful write */
			return true;
		} catch (IOException e) {
			/* Failed to write */
			return false;
		}
	}

	/* 利用readName读到空白时，表示消息段读完 */
	public static String readName(DataInputStream is, byte[] respBuf) {
		String complete = new String();
		try {
			int length;

			// A zero length byte ends the name. Running out of input throws EOFException, which
			// the catch turns into the partial name.
			while (((length = is.readUnsignedByte()) & 0xff) > 0) {
				// a length with the two top bits set is an offset into the packet
				if ((length & 0xc0) == 0xc0) {
					// The low 6 bits of this byte and the next byte form a 14-bit offset from the
					// packet start. For example, 0xC0 0x0C gives offset 12, just past the fixed
					// header.
					int offset = ((length & (~0xc0)) << 8);
					offset += is.readUnsignedByte();

					// Labels are then read straight from respBuf, so the stream stays just past
					// the two pointer bytes.
					while (offset < respBuf.length && (length = respBuf[offset++] & 0xff) > 0) {
						/* Check for link: the name goes on at its target */
						if ((length & 0xc0) == 0xc0) {
							offset = ((length & 0x3f) << 8) + (respBuf[offset] & 0xff);
							continue;
						}
						if (length > respBuf.length - offset) {
							break;
						}
						// This constructor sets each char's high byte to 0, so each byte maps to
						// one char.
						String part = new String(respBuf, 0, offset, length);
						if (complete.length() > 0) {
							complete += "." + part;
						} else {
							complete = part;
						}
						offset += length;
					}

					// A pointer always ends the name, so no zero byte follows it in the stream.
					return complete;
				}

				// try to get word / string / it's length
				byte[] buf = new byte[length];
				// A short read drops every label collected so far and returns an empty string.
				if (is.read(buf) < length) {
					/* Return null string in case of incomplete message */
					return new String();
				} else {
					String part = new String(buf, 0, 0, length);
					if (complete.length() > 0) {
						complete += "." + part;
					} else {
						complete = part;
					}
				}
			}

			/* Return */
			return complete;
		} catch (IOException e) {
			/* Return what was read so far */
			System.err.println("exception: " + e.getMessage());

			return complete;
		}
	}

	/**
	 * Write message to output stream
	 * 
	 * @param osOut
	 *            The stream
	 * @return If write was successful
	 */
	public final boolean writeTo(OutputStream osOut) {
		try {
			// Nothing is written when there is no name to query.
			if (hostname == null) {
				return false;
			}

			/* Wrap stream */
			DataOutputStream os = new DataOutputStream(osOut);

			// The 12-byte header comes first: id, flags, then four counts in fixed order.
			os.writeShort(transactionId);

			/* build flag */
			int flag = 0;
			if (recursionDesired) {
				// 0x100 is the recursion-desired bit of the flags word.
				flag = flag | 0x100;
			}
			os.writeShort(flag);

			/* Send question */
			os.writeShort(1);

			/* Send empty answer */
			os.writeShort(0);

			/* Send empty nameserver */
			os.writeShort(0);

			/* Send empty additional */
			os.writeShort(0);

			/* write the name to query */
			writeName(os, hostname);

			/* write the query type */
			os.writeShort(queryType);

			/* write the query class */
			os.writeShort(queryClass);

			/* write successful */
			return true;
		} catch (IOException e) {
			/* Failed to write */
			return false;
		}
	}

	/**
	 * Sort DnsRecord Array
	 * 
	 * @param rrs
	 *            the DnsRecord Array to sort
	 * @param b
	 *            unused
	 */
	private static void sortRecords(DnsRecord[] rrs, boolean b) {
		// Bubble sort in place. Records are ordered by ascending type, and MX records of equal
		// type by ascending preference.
		if (rrs == null || rrs.length < 2) {
			/* Only sort when multiple records exist */
			return;
		}

		boolean hasSwapped;
		do {
			/* Clear swapped flag */
			hasSwapped = false;

			/* Examine the records */
			for (int i = 0; i < rrs.length - 1; i++) {
				/* Check if we need to swap them */
				boolean doSwap = false;
				if (rrs[i + 1].type < rrs[i].type) {
					/* Lower type comes first */
					doSwap = true;
				} else if (rrs[i + 1].type == rrs[i].type) {
					switch (rrs[i].type) {
					case DnsRecord.TYPE_MX:
						/* Lower MX has priority */
						doSwap = rrs[i + 1].value < rrs[i].value;
						break;
					}
				}

				/* Check if we need to swap */
				if (doSwap) {
					/* Store first entry */
					DnsRecord first = rrs[i];

					/* Swap */
					rrs[i] = rrs[i + 1];
					rrs[i + 1] = first;

					/* Set swapped flag */
					hasSwapped = true;
				}
			}
		} while (hasSwapped);
	}

	/**
	 * Parse packet data
	 * 
	 * @param respBuf
	 *            data
	 * @param totalLen
	 *            length for parse
	 * @return is success
	 */
	public final boolean parse(byte[] respBuf, int totalLen) {
		/* 把数据转换成input流操作，读取packet以及使用readName时的实现无关 */
		try {
			/* Wrap input stream */
			ByteArrayInputStream bis = new ByteArrayInputStream(respBuf, 0,
					totalLen);
			DataInputStream is = new DataInputStream(bis);

			/* Read transaction id */
			transactionId = is.readShort();

			/* Read flags */
			int value = is.readShort();
			recursionDesired = (value & 0x100) == 0x100;
			// Only the low four bits of the flags are kept. Any nonzero value makes parse return
			// false before the counts are read.
			opcode = value & 0x0f;

			/* We will handle only basic query */
			if (opcode != 0) {
				return false;
			}

			/* Read several info */
			is.readShort();
			// Counts are unsigned, from 0 to 65535.
			answerCount = is.readUnsignedShort();
			authorityCount = is.readUnsignedShort();
			additionalCount = is.readUnsignedShort();

			/* Read questions */
			hostname = DnsMessage.readName(is, respBuf);

			queryType = is.readShort();
			queryClass = is.readShort();

			/* Read answers */
			answers = new DnsRecord[answerCount];
			for (int i = 0; i < answerCount; i++) {
				answers[i] = new DnsRecord();
				if (!answers[i].parse(is, respBuf)) {
					return false;
				}
			}
			sortRecords(answers, false);

			/* Read authority nameservers */
			if (authorityCount > 0) {
				/* Read authority records */
				authorities = new DnsRecord[authorityCount];
				for (int i = 0; i < authorityCount; i++) {
					authorities[i] = new DnsRecord();
					if (!authorities[i].parse(is, respBuf)) {
						return false;
					}
				}
				sortRecords(authorities, false);
			} else {
				authorities = null;
			}

			/* Read additional records */
			if (additionalCount > 0) {
				/* Read records */
				additionals = new DnsRecord[additionalCount];
				for (int i = 0; i < additionalCount; i++) {
					additionals[i] = new DnsRecord();
					if (!additionals[i].parse(is, respBuf)) {
						return false;
					}
				}
				sortRecords(additionals, false);
			} else {
				additionals = null;
			}

			/* Return success */
			return true;
		} catch (IOException e) {
			/* Return error */
			System.err.println("exception: " + e.getMessage());
			return false;
		}
	}
}
