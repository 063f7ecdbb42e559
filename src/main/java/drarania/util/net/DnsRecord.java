/*
 * Holds one resource record from a DNS response. parse reads the owner name, type, class, TTL and
 * data length from the stream that DnsMessage.parse is walking, and reads names through
 * DnsMessage.readName so that compressed pointers resolve against the whole packet buffer. The
 * type then picks how the data is decoded: into value, into textData and secondaryText, into the
 * SOA counters, or as raw bytes. getTextData and getMxPreference expose MX results, and dump
 * prints a readable form.
 */
package drarania.util.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public final class DnsRecord {
	private String domain;

	/**
	 * Public so that DnsMessage.sortRecords can order records by type; it is filled by a signed
	 * 16-bit read.
	 */
	public int type;

	private int recordClass;

	/** 记录的过期时间（当前时间加上 TTL） */
	private Date expires = new Date();

	/** 数据长度 */
	private int dataLength;

	/** 原始数据 */
	private byte[] rawData = null;

	/** parsed值 */
	public long value;

	/** refresh值，用于SOA类型 */
	private long refresh, retry, expire, minimum;

	/** 解析后的数据字符串 */
	private String textData, secondaryText;

	/** 记录类型 */
	public final static int TYPE_A = 1;

	public final static int TYPE_NS = 2;

	public final static int TYPE_CNAME = 5;

	public final static int TYPE_SOA = 6;

	public final static int TYPE_PTR = 12;

	/** 正是MX记录类型 */
	public final static int TYPE_MX = 15;

	public final static int TYPE_HINFO = 13;

	public final static int TYPE_AXFR = 252;

	public final static int TYPE_ANY = 255;

	public final static int CLASS_INTERNET = 1;

	/**
	 * 从byte[]中解析记录
	 * 
	 * @return false if the record is cut short
	 */
	public final boolean parse(DataInputStream is, byte[] respBuf) {
		// The stream must sit at the start of a record; on success it is left just past the fields
		// this method decoded, which is where the next record is read from.
		try {
			domain = DnsMessage.readName(is, respBuf);
			type = is.readShort();
			recordClass = is.readShort();
			/* 根据TTL计算过期时间 */
			long ttl = is.readInt();
			Date now = new Date();
			// Expiry is now plus the TTL in milliseconds, e.g. a TTL of 300 gives 300000 ms from
			// now.
			expires.setTime(now.getTime() + ttl * 1000);
			dataLength = is.readUnsignedShort();
			rawData = null;

			/* Check record type */
			switch (type) {
			// Masking with 0xFFFFFFFFL keeps the address unsigned: bytes C0 A8 00 01 give
			// 3232235521 rather than a negative int.
			case TYPE_A:
				/* Host address */
				value = is.readInt() & 0xFFFFFFFFL;
				break;
			// value holds the MX preference, which DnsMessage.sortRecords compares so that lower
			// preferences come first.
			case TYPE_MX:
				/* MX priority + hostname */
				value = is.readShort();
				textData = DnsMessage.readName(is, respBuf);
				break;
			case TYPE_NS:
			case TYPE_CNAME:
			case TYPE_PTR:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
				/* Hostname */
				textData = DnsMessage.readName(is, respBuf);
				break;

			// Only the serial is masked to unsigned; refresh, retry, expire and minimum are kept
			// as signed ints.
			case TYPE_SOA:
				/* Get domains */
				textData = DnsMessage.readName(is, respBuf);
				secondaryText = DnsMessage.readName(is, respBuf);

				/* Read values */
				value = is.readInt() & 0xFFFFFFFFL;
				refresh = is.readInt();
				retry = is.readInt();
				expire = is.readInt();
				minimum = is.readInt();
				break;
			case TYPE_HINFO:
			case 14:
				/* Two names, e.g. CPU + OS */
				textData = DnsMessage.readName(is, respBuf);
				secondaryText = DnsMessage.readName(is, respBuf);
				break;
			// Only this branch uses dataLength. Known types consume exactly the bytes that their
			// fields need.
			default:
				/* Unknown type */
				rawData = new byte[dataLength];
				is.read(rawData);
				break;
			}

		} catch (IOException e) {
			/* Return error */
			System.err.println("exception: " + e.getMessage());
			// Any IOException, including running out of bytes partway through a record, makes
			// parse return false, and DnsMessage.parse then stops.
			return false;
		}

		return true;
	}

	/** 以字符串形式返回data */
	public final String getTextData() {
		// Only MX records yield text; other types return an empty string even when textData was
		// filled.
		if (this.type != TYPE_MX) {
			return new String();
		}

		return new String(textData);
	}

	public final int getMxPreference() {
		// -1 marks a record that is not MX.
		if (this.type != TYPE_MX) {
			return -1;
		}

		return (int) this.value;
	}

	public final void dump(PrintStream os) {
		/* Print info */
		os.println("Domain: " + domain);

		/* Print type */
		String rrType;
		switch (type) {
		case TYPE_A:
			rrType = new String("TYPE_A");
			break;
		case TYPE_MX:
			rrType = new String("TYPE_MX");
			break;
		case TYPE_NS:
			rrType = new String("TYPE_NS");
			break;
		case TYPE_SOA:
			rrType = new String("TYPE_SOA");
			break;
		case TYPE_PTR:
			rrType = new String("TYPE_PTR");
			break;
		case TYPE_CNAME:
			rrType = new String("TYPE_CNAME");
			break;
		case TYPE_HINFO:
			rrType = new String("TYPE_HINFO");
			break;
		case TYPE_AXFR:
			rrType = new String("TYPE_AXFR");
			break;
		case TYPE_ANY:
			rrType = new String("TYPE_ANY");
			break;
		default:
			rrType = new String(Integer.toString(type));
			break;
		}

		os.println("Type: " + rrType);

		/* Print class */
		String rrClass;
		switch (recordClass) {
		case CLASS_INTERNET:
			rrClass = new String("CLASS_INTERNET");
			break;
		default:
			rrClass = new String();
			break;
		}
		os.println("Class: " + rrClass);

		/* Print expiry */
		os.println("Expires: " + expires.toString());

		/* Check type */
		switch (type) {
		case TYPE_A:
			// The address prints as hex digits, e.g. 3232235521 prints as c0a80001.
			os.println("IP Address: " + Long.toHexString(value));
			break;
		case TYPE_MX:
			/* Print MX server and preference */
			os.println("MX Server: " + textData);
			os.println("MX Pref: " + Long.toString(value));
			break;
		case TYPE_NS:
		case TYPE_CNAME:
		case TYPE_PTR:
		case 3: // TYPE_MD / OBSOLETE
		case 4: // TYPE_MF / OBSOLETE
		case 7: // TYPE_MB / EXPERIMENTAL
		case 8: // TYPE_MG / EXPERIMENTAL
		case 9: // TYPE_MR / EXPERIMENTAL
			/* Domain name */
			os.println("Domain: " + textData);
			break;

		case TYPE_SOA:
			os.println("MNAME: " + textData);
			os.println("RNAME: " + secondaryText);

			/* Dump values */
			os.println("SERIAL: " + Long.toString(value));
			os.println("REFRESH: " + Long.toString(refresh));
			os.println("RETRY: " + Long.toString(retry));
			os.println("EXPIRE: " + Long.toString(expire));
			os.println("MINIMUM: " + Long.toString(minimum));
			os.println("UNKNOWN: " + Long.toString(minimum));
			break;
		case TYPE_HINFO:
		case 14:
			os.println("CPU: " + textData);
			os.println("OS: " + secondaryText);
			break;
		default:
			/* Unknown type */
			os.println("Data: " + new String(rawData));
			hexDump(os, rawData);
			break;
		}
	}

	/**
	 * Pads each byte to two hex digits, so 0x0A prints as 0a. A line break follows index 8 and
	 * then every eighth index, so the first row holds nine bytes and later rows hold eight; a
	 * one-byte buffer ends without a newline.
	 */
	private static void hexDump(PrintStream os, byte[] buf) {
		/* Dump all bytes */
		for (int i = 0; i < buf.length; i++) {
			/* Convert byte to hex */
			String hex = Integer.toHexString(buf[i] & 0xFF);

			/* Check if we're missing a leading zero */
			if (hex.length() < 2) {
				/* Add leading zero */
				hex = "0" + hex;
			}

			/* Write hex */
			os.print(hex + " ");

			/* Check if we need to write a new line */
			if (i > 0 && (i % 8 == 0 || i == buf.length - 1)) {
				/* Write new line */
				os.println();
			}
		}

	}
}
