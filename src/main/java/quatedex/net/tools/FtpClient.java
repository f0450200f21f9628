/*
 * Drives an FTP session over one control connection: login reads the greeting and sends USER and
 * PASS, then every operation sends one command line through sendCommand and reads one reply line
 * through recvResponse, checking the three-digit code. Transfers and listings first call
 * openDataSession, which sends PASV and connects a second TcpClient to the host and port in the
 * reply. The data moves over that connection, the connection is closed, and only then is the 226
 * completion reply read. Replies are matched to commands only by their order, so every command
 * sent must have its reply read.
 */
package quatedex.net.tools;

import quatedex.net.msg.XmlPara;
import quatedex.net.msg.XmlParaSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FtpClient {

    /**
     * Control connection that carries every command and reply; a reply left unread here would be
     * taken as the answer to the next command.
     */
    private TcpClient               mySocket;
    /**
     * Last type passed to setTransferType; it starts empty, so the first transfer or check always
     * sends TYPE.
     */
    private String                  myType = "";

    public FtpClient(String aHost, int aPort) {
        mySocket = new TcpClient(aHost, aPort);
    }
    
    public FtpClient(String aHost) {
        // 21 is the standard FTP control port.
        this( aHost, 21 );
    }

    public boolean login(String aUser, String aPass) {
        // Connects with a connect timeout of 5000 in TcpClient's units, then expects 220 for the
        // greeting, 331 after USER and 230 after PASS; any other code or a closed connection
        // returns false.
        if (mySocket.connect(5000)) { 
            mySocket.setTimeout(0);
            XmlParaSet result = recvResponse();
            if (result == null || result.getIntValue("code") != 220) {
                Logger.error(this, "login: Connected but Unknown Response");
                return false;
            }
            // A multi-line greeting uses "220-" lines and ends with a line whose code is followed
            // by a space; up to five more lines are read to reach it, so its text is not taken as
            // the reply to USER.
            for (int i = 0; i < 5 && result != null && !result.getValue("line").toUpperCase().startsWith("220 "); i++) {
                result = recvResponse();
            }
            sendCommand("USER", aUser);
            result = recvResponse();
            if (result == null || result.getIntValue("code") != 331) {
                Logger.error(this, "login: Invalid User=" + aUser);
                return false;
            }
            sendCommand("PASS", aPass);
            result = recvResponse();
            if (result == null || result.getIntValue("code") != 230) {
                Logger.error(this, "login: Invalid Password");
                return false;
            }
            return true;
        } else {
            Logger.error(this, "login: Invalid Address or Port");
            return false;
        }
    }

    public void quit() {
        // The reply to QUIT is not read; the socket is closed right away.
        sendCommand("QUIT");
        mySocket.disconnect();
    }

    public boolean downloadAscii(String aRemoteFile, String aLocalFile) {
        // "A" asks for ASCII type and "I" for image (binary) type; setTransferType sends the
        // command only when the type changes.
        setTransferType("A");
        return download(aRemoteFile, aLocalFile);
    }

    public boolean downloadBinary(String aRemoteFile, String aLocalFile) {
        setTransferType("I");
        return download(aRemoteFile, aLocalFile);
    }

    public boolean uploadAscii(String aLocalFile, String aRemoteFile) {
        setTransferType("A");
        return upload(aLocalFile, aRemoteFile);
    }

    public boolean uploadBinary(String aLocalFile, String aRemoteFile) {
        setTransferType("I");
        return upload(aLocalFile, aRemoteFile);
    }

    public XmlParaSet check(String aRemoteFile) {
        setTransferType("I");
        sendCommand("SIZE", aRemoteFile);
        XmlParaSet result = recvResponse();
        if (result == null || result.getIntValue("code") != 213)
            return null;

        XmlParaSet remote = new XmlParaSet("remote");
        remote.addPara(new XmlPara("file"));
        remote.addPara(new XmlPara("size"));
        remote.addPara(new XmlPara("mdtm"));
        remote.setValue("file", aRemoteFile);
        remote.setValue("size", result.getValue("desc"));

        sendCommand("MDTM", aRemoteFile);
        result = recvResponse();
        if (result == null || result.getIntValue("code") != 213)
            return null;

        remote.setValue("mdtm", result.getValue("desc"));
        return remote;
    }

    public boolean deleteFile(String aFile) {
        sendCommand("DELE", aFile);
        XmlParaSet result = recvResponse();
        // 250 is the completion code expected here and also for RMD, RNTO and CWD below.
        if (result == null || result.getIntValue("code") != 250) {
            Logger.error(this, "deleteFile: Invalid File=" + aFile);
            return false;
        }
        Logger.trace(this, "deleteFile: " + aFile);
        return true;
    }

    public boolean makeDirectory(String aDirectory) { 
        sendCommand("MKD", aDirectory);
        XmlParaSet result = recvResponse();
        // 257 is the code for a created directory and is also the code PWD expects below.
        if (result == null || result.getIntValue("code") != 257) {
            Logger.error(this, "makeDirectory: Invalid Dir=" + aDirectory);
            return false;
        }
        Logger.trace(this, "makeDirectory: " + aDirectory);
        return true;
    }
    
    public boolean removeDirectory(String aDirectory) {
        sendCommand("RMD", aDirectory);
        XmlParaSet result = recvResponse();
        if (result == null || result.getIntValue("code") != 250) {
            Logger.error(this, "removeDirectory: Invalid Dir=" + aDirectory);
            return false;
        }
        Logger.trace(this, "removeDirectory: " + aDirectory);
        return true;
    }

    public boolean renameFile(String aOriginalFile, String aDestinationFile) {
        sendCommand("RNFR", aOriginalFile);
        XmlParaSet result = recvResponse();
        // RNFR must get 350 before RNTO is sent; on any other reply RNTO is never sent.
        if (result == null || result.getIntValue("code") != 350) {
            Logger.error(this, "renameFile: Invalid Orig=" + aOriginalFile);
            return false;
        }
        sendCommand("RNTO", aDestinationFile);
        result = recvResponse();
        if (result == null || result.getIntValue("code") != 250) {
            Logger.error(this, "renameFile: Invalid Dest=" + aDestinationFile);
            return false;
        }
        Logger.trace(this, "renameFile: " + aOriginalFile + " to " + aDestinationFile);
        return true;
    }

    public boolean changeDirectory(String aDirectory) {
        sendCommand("CWD", aDirectory);
        XmlParaSet result = recvResponse();
        if (result == null || result.getIntValue("code") != 250) {
            Logger.error(this, "changeDirectory: Invalid Directory=" + aDirectory);
            return false;
        }
        Logger.trace(this, "changeDirectory: " + aDirectory);
        return true;
    }
    
    public String currentDirectory() {
        // The empty argument makes sendCommand send "PWD" with no trailing space.
        sendCommand("PWD", "");
        XmlParaSet result = recvResponse();
        if (result == null || result.getIntValue("code") != 257) {
            Logger.error(this, "currentDirectory: failed..." + (result == null ? "" : result.getValue("desc")));
            return "";
        }
        Logger.trace(this, "currentDirectory: " + result.getValue("desc"));
		// The path is the first quoted part of the reply text: splitting `"/pub" is current
		// directory` on the quote gives "", "/pub", ..., and index 1 is "/pub".
		return result.getValue("desc").split("\"")[1];
    }

    public XmlParaSet listDirectory() {
        return listDirectory("");
    }

	// unix standard
	public XmlParaSet listDirectory(String aDirectory) {
		// PASV and the data connection come before LIST, so the listing has a connection to arrive
		// on.
		TcpClient dataSocket = openDataSession();
		if (dataSocket == null) {
			Logger.error(this, "listDirectory: Cannot Open Data Port");
			return null;
		}

		Vector list = new Vector();
		int total = 0;
		try {
			sendCommand("LIST", aDirectory);
			XmlParaSet result = recvResponse();
			if (result == null || result.getIntValue("code") != 150) {
				Logger.error(this, "listDirectory: failed" + (result == null ? "" : result.toDebug()));
				dataSocket.disconnect();
				// No transfer was started, so no 226 reply follows.
				return null;
			} else {
				// Each chunk is copied into an array of its exact size and counted, because
				// parseDirectory rebuilds one buffer of the total size from them; reading stops
				// when recv returns zero or less.
				while (true) {
					byte[] buff = new byte[dataSocket.getBufferSize()];
					int size = dataSocket.recv(buff);
					if (size <= 0)
						break;
					byte[] nbuf = new byte[size];
					System.arraycopy(buff, 0, nbuf, 0, size);
					list.add(nbuf);
					total += size;
				}
				dataSocket.disconnect();
			}
			// The 226 reply is read after the data connection closes, and parseDirectory runs only
			// after that, because for an empty argument it sends PWD, whose reply must not be
			// confused with the 226.
			result = recvResponse();
			if (result == null || result.getIntValue("code") != 226) {
				Logger.error(this, "listDirectory: failed..." + (result == null ? "" : result.getValue("desc")));
			} else {
				return parseDirectory(aDirectory, list, total);
			}
		} catch (Exception e) {
			Logger.error(this, "listDirectory: failed...dir=" + aDirectory);
			Logger.error(e);
		}
		return null;
	}

    private XmlParaSet parseDirectory(String aDirectory, Vector aList, int aSize) {

        // An empty argument means the working directory was listed, so its path from PWD names the
        // result set.
        if ( aDirectory.equals("") )
            aDirectory = currentDirectory();
        
        XmlParaSet result = new XmlParaSet(aDirectory);
        byte[] buff = new byte[aSize];
        for (int i = 0, fpos = 0; i < aList.size(); i++) {
            byte[] chunk = (byte[]) aList.get(i);
            System.arraycopy(chunk, 0, buff, fpos, chunk.length);
            fpos += chunk.length;
        }

        // Decodes the listing with the platform default charset.
        String data = new String(buff);
		Logger.trace(this, "parseDirectory:\n" + data);

        // Lines are split on LF only; a trailing CR is dropped later, because StringTokenizer's
        // default delimiters include it.
        String[] lines = data.split("\n");
        for (int i = 0; i < lines.length; i++) {
            StringTokenizer st = new StringTokenizer(lines[i]);
            String[] tokens = new String[st.countTokens()];
            // Lines with fewer than nine whitespace-separated tokens, such as a "total 12" line,
            // are skipped.
            if (tokens.length < 9)
                continue;
            for (int m = 0; m < tokens.length; m++) 
				tokens[m] = st.nextToken();

			// In a line like `-rw-r--r-- 1 u g 1024 Aug 5 14:30 a.txt`, token 0 is the
			// permissions, tokens 2 to 4 are the owner, group and size, tokens 5 to 7 are the date
			// parts and token 8 is the name; tokens after the ninth are not used.
			XmlParaSet entry = new XmlParaSet(tokens[8]);
            entry.addPara(new XmlPara[] { new XmlPara("auth"), new XmlPara("user"), new XmlPara("group"),new XmlPara("size"), new XmlPara("date") });
            entry.setValue("auth", tokens[0]);
            entry.setValue("user", tokens[2]);
            entry.setValue("group", tokens[3]);
            entry.setValue("size", tokens[4]);
            entry.setValue("date", getDate(tokens[5], tokens[6], tokens[7]));
            result.addPara(entry);
        }
        return result;
    }

    /**
     * Returns "yyyy-MM-dd HH:mm:00" when the listing gave a time, and "yyyy-MM-dd 00:00:00"
     * when it gave a year.
     */
    private String getDate(String aMonth, String aDay, String aTime) {
        StringBuffer result = new StringBuffer();
        String month = getMonth(aMonth);
        if(aDay.length() < 2)
            result.append("-" + month + "-0" + aDay);
        else
            result.append("-" + month + "-" + aDay);
        // A colon in the third field means the listing gave a time of day and no year, so the year
        // is inferred: a month later than the present one is taken as last year.
        if (aTime.indexOf(":") > 0) {
            // Trace: if DateFormer gives Y for yyyy and Y06 for yyyyMM, then "Aug", "5", "14:30"
            // builds "-08-05", finds Y08 greater than Y06, divides by 100 and subtracts 1, and
            // gives "(Y-1)-08-05 14:30:00"; "Mar" gives Y03, which is not greater, so Y is used.
            String yearMonth = DateFormer.toString("yyyy") + month;
            if (yearMonth.compareTo(DateFormer.toString("yyyyMM")) > 0) {
                result.insert(0, Integer.toString(Integer.parseInt(yearMonth) / 100 - 1));
            } else {
                result.insert(0, DateFormer.toString("yyyy"));
            }
            result.append(" " + aTime + ":00");
        } else {
            // Otherwise the third field is the year itself and is put in front unchanged.
            result.insert(0, aTime);
            result.append(" 00:00:00");
        }
        return result.toString();
    }

    /**
     * Lookup tables for getMonth; position i in each table stands for month i + 1.
     */
    private static String[] enMonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static String[] krMonths = { "1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월" };
    
    /**
     * Returns a two-digit month number: "Sep" is at index 8 and gives "09", and "Dec" gives "12";
     * a name found in neither table is returned as it is.
     */
    private String getMonth(String aMonth) {
        for (int i = 0; i < enMonths.length; i++) 
            if (aMonth.equals(enMonths[i])) 
				return (i + 1 < 10) ? "0" + (i + 1) : Integer.toString(i + 1);	            
        for (int i = 0; i < krMonths.length; i++) 
            if (aMonth.equals(krMonths[i])) 
				return (i + 1 < 10) ? "0" + (i + 1) : Integer.toString(i + 1);	            
		return aMonth;
    }

    private boolean download(String aRemoteFile, String aLocalFile) {

		// The passive data connection is opened before RETR, as it is for LIST.
		TcpClient dataSocket = openDataSession();
		if (dataSocket == null) {
			Logger.error(this, "download: Cannot Open Data Port");
			return false;
		}

		FileOutputStream fileOut = null;
		try {

			sendCommand("RETR", aRemoteFile);
			XmlParaSet result = recvResponse();
			if (result == null || result.getIntValue("code") != 150) {
				Logger.error(this, "download: File Not Found. remote=" + aRemoteFile);
				dataSocket.disconnect();
				return false;
			}

			File localFile = new File(aLocalFile);
			// The output stream below opens in append mode, so an existing local file is deleted
			// first, once the server has accepted the retrieval; otherwise the new bytes would be
			// added after the old content.
			if (localFile.exists()) {
				localFile.delete();
			}

			fileOut = new FileOutputStream(aLocalFile, true);
			while (true) {
				byte[] buff = new byte[dataSocket.getBufferSize()];
				int size = dataSocket.recv(buff);
				if (size <= 0) {
					break;
				}
				fileOut.write(buff, 0, size);
			}
			// The file and the data connection are closed before the final reply is read; the end
			// of the data stream marks the end of the file.
			fileOut.close();
			dataSocket.disconnect();

			result = recvResponse();
			if (result == null || result.getIntValue("code") != 226) {
				return false;
			}
			return true;
		} catch (Exception e) {
			Logger.error(e);
			dataSocket.disconnect();
			try {
				if (fileOut != null)
					fileOut.close();
			} catch (Exception e2) {
				Logger.error(e2);
			}
			return false;
		}
	}

    private boolean upload(String aLocalFile, String aRemoteFile) {

		TcpClient dataSocket = null;
		FileInputStream fileIn = null;
		try {
			File localFile = new File(aLocalFile);
			// The local file is checked first, so no PASV is sent for a missing file.
			if (!localFile.isFile()) {
				Logger.error(this, "upload: File Not Found. local=" + aLocalFile);
				return false;
			}

			dataSocket = openDataSession();
			if (dataSocket == null) {
				Logger.error(this, "upload: Cannot Open Data Port");
				return false;
			}

			sendCommand("STOR", aRemoteFile);
			XmlParaSet result = recvResponse();
			if (result == null || result.getIntValue("code") != 150) {
				Logger.error(this, "upload: File Creation Not Allowed. remote=" + aRemoteFile);
				dataSocket.disconnect();
				return false;
			}

			fileIn = new FileInputStream(localFile);
			// The file is read in blocks of up to 1 MiB (1024 * 1024 bytes).
			byte[] buff = new byte[1024 * 1024];
			int size = 0;
			int fsize = 0;
			while (true) {
				int fpos = 0;
				size = fileIn.read(buff, 0, buff.length);
				if (size <= 0)
					break;
				while (fpos < size) {
					int sent = dataSocket.send(buff, size);
					// send gives 0 once the data connection fails, which would never end this loop.
					if (sent <= 0)
						throw new IOException("upload: data connection failed");
					fpos += sent;
				}
				fsize += size;
				// Stops once the total read reaches the file's length, so a 3 MiB file ends after
				// three full reads without a fourth.
				if (fsize >= localFile.length())
					break;
			}
			fileIn.close();
			dataSocket.disconnect();

			// As in download, the 226 reply is read only after the data connection is closed.
			result = recvResponse();
			if (result == null || result.getIntValue("code") != 226) {
				Logger.error(this, "upload: " + (result == null ? "" : result.getValue("line")));
				return false;
			}
			return true;
		} catch (Exception e) {
			Logger.error(e);
			try {
				if (dataSocket != null)
					dataSocket.disconnect();
				if (fileIn != null)
					fileIn.close();
			} catch (Exception e2) {
				Logger.error(e2);
			}
			return false;
		}
	}

    private void setTransferType(String aType) {
        // The reply to TYPE is always read, even when its code is not 200, so it is not taken for
        // the next command's reply; myType becomes aType in either case.
        if (!myType.equals(aType)) {
            sendCommand("TYPE", aType);
            XmlParaSet result = recvResponse();
            if (result != null && result.getIntValue("code") == 200)
                Logger.trace(this, "setTransferType: Set Transfer Type=" + aType);
        } else {
            Logger.trace(this, "setTransferType: Current Transfer Type=" + myType);
        }
        myType = aType;
    }

    private TcpClient openDataSession() {
        sendCommand("PASV");
        XmlParaSet result = recvResponse();
        if (result == null || result.getIntValue("code") != 227)
            return null;
        // The reply text holds six comma-separated numbers in parentheses, four for the host and
        // two for the port, where the port is high*256+low; (a,b,c,d,19,137) gives port 19*256+137
        // = 5001.
        String value = result.getValue("desc");
        String[] fields = value.substring(value.indexOf("(") + 1, value.indexOf(")"))
                .split(",");
        String ip = fields[0] + "." + fields[1] + "." + fields[2] + "." + fields[3];
        int port = Integer.parseInt(fields[4]) * 256 + Integer.parseInt(fields[5]);
        TcpClient con = new TcpClient(ip, port);
        if (!con.connect(5000)) {
            Logger.error(this, "openDataSession: Failed to Connect to Data=" + ip + ":" + port);
            return null;
        }
        Logger.trace(this, "openDataSession: Connected to Data=" + ip + ":" + port);
        return con;
    }

    private XmlParaSet recvResponse() {
        // Reads exactly one line; a null line gives null, and every caller treats that as failure.
        String line = mySocket.readLine();
        if (line == null)
            return null;
        XmlParaSet result = new XmlParaSet("return");
        result.addPara(new XmlPara("code"));
        result.addPara(new XmlPara("desc"));
		result.addPara(new XmlPara("line"));        
		result.setValue("line", line);
        // The line must start with the three-digit code and one separator; "226 Transfer complete"
        // gives code "226" and desc "Transfer complete", while line keeps the full text.
        result.setValue("code", line.substring(0, 3));
        result.setValue("desc", line.substring(4));
		Logger.trace("RECV< " + result.getValue("code") + " " + result.getValue("desc"));        
        return result;
    }

    private void sendCommand(String aCmd, String aMsg) {
        StringBuffer buff = new StringBuffer();
        buff.append(aCmd);
        // An empty argument adds no space, so "PASV" goes out as "PASV\r\n".
        if (!aMsg.equals("")) {
            buff.append(" ");
            buff.append(aMsg);
        }
        // FTP command lines end with CR LF.
        buff.append("\r\n");
        Logger.trace("SEND> " + buff.toString().trim());
        // getBytes() encodes with the platform default charset, and that includes the file names
        // passed as arguments.
        byte[] data = buff.toString().getBytes();
        mySocket.send(data, data.length);
    }

    private void sendCommand(String aCmd) {
        sendCommand(aCmd, "");
    }
}
