package IxviNo;

/**
* Wrapper for the protocol parser and notification generator object.
*/
public class ParserWrapper2 implements ParserCallback {
	/**
	 * Parser callbacks arrive at this wrapper and are forwarded to the listener; with a null
	 * listener every event is dropped.
	 */
	private ProtocolParser    parser = null;
	private ParserListener listener = null;
	
	public ParserWrapper2() {
		this(null);
	}
	
	/**
	 * Create a wrapper object around the protocol parser that reports
	 * events and messages to a client through an interface.
	 *
	 * @param listener listener which will receive events/messages posted by the parser 
	 */
	public ParserWrapper2(ParserListener listener) {
		this(listener, null);
	}
					
					
	/**
	 * With no linked session, the wrapper itself is passed as the session.
	 */
	public ParserWrapper2(ParserListener listener, Object linkedSession) {
		this.listener = listener;
		try {
			parser=new ProtocolParser(this, linkedSession==null? this : linkedSession);
			// initializing is true only while the defaults below are applied; a failure there is
			// rethrown unchecked and no wrapper is returned.
			parser.initializing=true;
			parser.setTraceEnabled(false);
			parser.setUserName("");
			parser.setPassword("");
			parser.setDatabase("");
			parser.setHostName("");
			parser.setConnected(false);
		} catch(AppException e) {
			throw new AppRuntimeException(e);
		}
		parser.initializing = false;
	}
	
	
	/**
	 * Sends a text command through the protocol parser.
	 */
	public void sendText(String text) {
		// AppException from the parser is rethrown as AppRuntimeException so callers need not
		// declare it; the other send and convert methods do the same.
		try {
			parser.send(new ProtocolCommand(text));
		} catch(AppException e) {
			throw new AppRuntimeException(e);
		}
	}
	
	
	/**
	 * Sends a typed command through the protocol parser.
	 */
	public void sendCommand(int cmdType, String cmdString, String context, String dbname) {
		try {
			parser.send(new ProtocolCommand(cmdType, cmdString, context, dbname));
		} catch(AppException e) {
			throw new AppRuntimeException(e);
		}
	}
	
	
	/**
	 * Converts a string through the protocol parser.
	 */
	public String convertToString(String in) {
		try {
			return parser.convert(in);
		} catch(AppException e) {
			throw new AppRuntimeException(e);
		}
	}
	
	
	/**
	 * Forwards a result set notification to the listener given to the wrapper.
	 */
	@Override
	public void onResultSet(String labels, String types, boolean[] binary) {
		if(listener!=null) {
			listener.onResultSet(labels, types, binary);
		}
	}
	
	
	/**
	 * Forwards a rejected row notification to the listener given to the wrapper.
	 */
	@Override
	public void onRejectedRow(int type, String text) {
		if(listener!=null) {
			listener.onRejectedRow(type, text);
		}
	}
	
	
	/**
	 * Forwards a raw server message to the listener given to the wrapper.
	 */
	@Override
	public void onRawServerMessage(String to, byte[] msg) {
		if(listener!=null) {
			listener.onRawServerMessage(to, msg);
		}
	}
	
	
	/**
	 * Forwards a parameters notification to the listener given to the wrapper.
	 */
	@Override
	public void onParameters(String user, String password, String schema, String currentRevision) {
		if(listener!=null) {
			listener.onParameters(user, password, schema, currentRevision);
		}
	}
	
	
	/**
	 * Forwards a message notification to the listener given to the wrapper.
	 */
	@Override
	public void onMessage(String host, String level, String trace, byte[] extra) {
		if(listener!=null) {
			listener.onMessage(host, level, trace, extra);
		}
	}
	
	
	/**
	 * Forwards row data to the listener given to the wrapper.
	 */
	@Override
	public void onRowData(byte[] rowData, String labels, String types, String binary, boolean[] compressedStreams) {
		if(listener!=null) {
			listener.onRowData(rowData, labels, types, binary, compressedStreams);
		}
	}
	
	
	/**
	 * Posts a status message to the listener interface given to the wrapper.
	 */
	@Override
	public void onStatus(String message) {
		if(listener!=null) {
			listener.onStatus(message);
		}
	}
}
