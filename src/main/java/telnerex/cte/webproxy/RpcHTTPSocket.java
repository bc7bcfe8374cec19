package telnerex.cte.webproxy;

import telnerex.cte.CteStringBank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.rpc.ServiceException;

/***
 * 
 * RpcHTTPSocket is a class extending java.net.Socket that provides functionality for connection, input and output streams,
 * which communicate with the EvMgrS via HTTP through the web proxy web service.<br>
 *
 * Relies on the <code>Base64</code> class. 
 *
 */
public class RpcHTTPSocket extends Socket {
    
    /** Default bytes to read in a single request. */
    private static BigInteger READ_BYTE = new BigInteger(CteStringBank.RpcHTTPSocket_0.getI18n());
    
    /** Instance of service to call webservice operations */
    private WebProxyWebServiceSoap stub;
    
    /** Session identifier of the connection. */
    private BigInteger sessionId;
    
    /** Output stream for this RpcHTTPSocket. */
    private OutputStream outStream;
    
    /** Input stream for this RpcHTTPSocket. */
    private InputStream inStream;
    
    /** Boolean to turn of or on logging. */
    private boolean isLoggingEnabled = false;   // Logging is not required by default.

    /**
     * RpcHTTPSocket class constructor.  Will initiate the input and output stream objects which serve
     * as an I/O adaptor over the web service. 
     * <p>
     * The connection to the remote cell is initialized.
     * 
     * @param cellName the name of the cell to connect to.
     * @param port the port of the plain socket opened to the cell
     * @param webProxyAdressUrl the proxy address to the webservice
     * @throws IOException It throws an exception if any of the network operations fail. 
     */
    public RpcHTTPSocket(String cellName, int port, String webProxyAdressUrl) throws IOException {
        // Opens a plain socket to the given host and port.
        super(cellName, port);
        
        // The stub must exist before httpConnect, which calls through it. A ServiceException is
        // rethrown as an IOException carrying only its message.
        try {
            WebProxyWebServiceLocator locator = new WebProxyWebServiceLocator(webProxyAdressUrl);
            stub = locator.getWebProxyWebServiceSoap();
            
            // The timeout is raised only on the concrete stub type, so a receive call that waits
            // on the far side is not cut short by the stub's default.
            if (stub instanceof WebProxyWebServiceSoapStub) {
                ((WebProxyWebServiceSoapStub) stub).setTimeout(Integer.MAX_VALUE); 
            }
            
            log("Creating the RPC Socket.");
            
        } catch (ServiceException ex) {
            ex.printStackTrace();
            
            super.close();
            throw new IOException(ex.getMessage());
        }
        
        // Initialize a connection with the EvMgr using the connect method on the stub.
        try {
            httpConnect(cellName);
        } catch (IOException ex) {
            super.close();
            throw ex;
        }
        
        // Set the input and output streams.
        this.inStream = new RpcHTTPSocketInputStream();
        // The streams are built only after httpConnect has stored a nonzero session id, since
        // every read and flush sends that id.
        this.outStream = new RpcHTTPSocketOutputStream();
    }
    
    /**
     * Does nothing; the connection is set up through the web service in the constructor.
     * @param endpoint ignored.
     * @exception IOException never thrown.
     * @see java.net.Socket
     */
    public synchronized void connect(SocketAddress endpoint) throws IOException {
        // Intentionally blank.
    }
    
    /**
     * Establishes a connection between the client and a server via HTTP
     * @param cellName Name of the Server/CommServe.
     * @throws IOException It throws an exception if any of the network operations fail. 
     */
    public synchronized void httpConnect(String cellName) throws IOException {
        log("Opening Connection to " + cellName);
         
        // Define a request object.
        ConnectRequestToEvMgrS paramConnectS = new ConnectRequestToEvMgrS(cellName);
        
        // Call the ConnectRequest() operation of the service.
        ConnectResponseFromEvMgrS response = stub.connectRequestToEvMgrSOP(paramConnectS);
        
        // Retrieve session id for current connection from the response object.
        this.sessionId = response.getSessionID();
        
        // A session id of 0 from the service counts as a refused connection. The constructor then
        // throws and no streams are created.
        if (this.sessionId.intValue() == 0) {
            throw new IOException(CteStringBank.connectionFailed.getI18n());
        }
        
        log("Connected to " + cellName);
    }
    
    /**
     * Returns an InputStream associated with the SocketObject.
     * @return InputStream associated with the SocketObject. 
     * @throws IOException It throws an exception if any of the network operations fail.
     * @see java.net.Socket
     */
    public InputStream getInputStream() throws IOException {
        // This is the same stream object on every call, created once in the constructor.
        return this.inStream;
    }
    
    /**
     * Returns the OutputStream associated with the Socket. 
     * @return OutputStream associated with the Socket. 
     * @throws IOException It throws an exception if any of the network operations fail.
     * @see java.net.Socket
     */
    public OutputStream getOutputStream() throws IOException {
        return this.outStream;
    }

    /**
     * Sends a disconnect request for this session to the web service.
     * 
     * @throws IOException If the web service call fails.
     * @see java.net.Socket
     */
    public synchronized void close() throws IOException {
        log("Disconnecting connection");
        // Disconnect EvMgr using the connectionId.
     
        DisconnectRequestToEvMgrS disConnectionRequest = new DisconnectRequestToEvMgrS(this.sessionId);
        // Each call sends a disconnect request for the current sessionId, so closing twice sends
        // it twice.
        try {
            stub.disconnectRequestToEvMgrSOP(disConnectionRequest);
        } finally {
            super.close();
        }
     
        log("Connection Disconnected");
    }


    /***
     * Subclass of InputStream. 
     *
     */
    class RpcHTTPSocketInputStream extends InputStream {

        /**
         * The constructor for RpcHTTPSocketInputStream.
         */
        RpcHTTPSocketInputStream() {
            log("Creating Socket input stream");
        }
        
        /***
         * Read the next byte from the InputStream
         * @return The next byte received from the web service. 
         */
        public synchronized int read() throws IOException {
            // Each call is one round trip asking for READ_BYTE bytes. Only the first decoded value
            // is returned, and any later values in the reply are dropped.
            log("Reading byte data");
            
            // Create request object
            RecvRequestToEvMgrS recvRequestToEvMgrS = new RecvRequestToEvMgrS(sessionId, READ_BYTE);
            
            // Send the request for receiving data.
            RecvResponseFromEvMgrS response =  stub.recvRequestToEvMgrSOP(recvRequestToEvMgrS);
            
            // Decode the response
            int[] decArray = Base64.decodeAsInt(response.getBlobBase64());
            
            // The service waits for data before it answers, so an empty reply is the end of the
            // stream.
            if (decArray.length <= 0) {
                return -1;
            }
                
            log("Returning byte data");
                
            // Return the byte.
            return decArray[0];
        }
        
        /**
         * Reads up to <code>len</code> bytes of data from this input stream
         * into an array of bytes.
         *
         * @param      b     the buffer into which the data is read.
         * @param      off   the start offset in array <code>b</code>
         *                   at which the data is written.
         * @param      len   the maximum number of bytes to read.
         * @return     the total number of bytes read into the buffer.
         * @see        java.io.InputStream#read()
         */
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            // One round trip asks for up to len bytes. The bank string is prepended to the digits
            // of len, so the joined text must parse as a BigInteger.
            log("Reading block of data offset = " + off +  " dataLength = " + len);
            
            // Convert the datalength into a big integer so that it can be used to request given byte data
            // from the socket.
            BigInteger dataBlockLength = new BigInteger(CteStringBank.RpcHTTPSocket_2.getI18n() + len);
            
            //Create request instance.
            RecvRequestToEvMgrS recvRequestToEvMgrS = new RecvRequestToEvMgrS(sessionId,dataBlockLength);
            
            // Send the request for receiving data.
            RecvResponseFromEvMgrS response =  stub.recvRequestToEvMgrSOP(recvRequestToEvMgrS);
            
            // Decode the response.
            byte[] tempBytes = Base64.decodeAsByte(response.getBlobBase64());
            
            // Copy tempBytes into the caller's buffer.
            System.arraycopy(tempBytes, 0, b, off, tempBytes.length);
                
            // The reply is copied whole, so it must fit in b from off, or System.arraycopy throws
            // IndexOutOfBoundsException. As in read(), an empty reply to a request for bytes is the
            // end of the stream.
            log("Returning block data");
            
            // Return the number of bytes returned in response.    
            return tempBytes.length == 0 && len > 0 ? -1 : tempBytes.length;
        }
    }
    
    /***
     * Subclass of ByteArrayOutputStream. 
     *
     */
    class RpcHTTPSocketOutputStream extends ByteArrayOutputStream {
        /**
         * Queued bytes wait here until flush sends them in one request. write(byte[],int,int)
         * stores values 0 to 255; write(int) stores its argument as given.
         */
        private ArrayList<Integer> outByteArrayList = new ArrayList<Integer>();
        
        /**
         * The constructor for RpcHTTPSocketOutputStream.
         */
        RpcHTTPSocketOutputStream() {
            log("Creating Socket output stream");
        }
        
        /**
         * Adds data to the buffer from the input. This allows single
         * bytes to be written to the stream.
         *
         * @param   b   The byte value to write to the stream.
         */
        public synchronized void write(int b) {
            // The int is stored unmasked. flush later keeps only its low 8 bits.
            log("Writing byte data");
            
            //Adding the byte data to the array list.
            outByteArrayList.add(b);
        }

        /**
         * Adds a sequence of data into the byte array list in the following order: 
         * byte[b[off]], byte[b[off+1]], ..., byte[b[off+len-1]] <br>
         * Data is stored as unsigned integer value. 
         *
         * @param b The array containing the data values to write to the list.
         * @param off The offset in the array to start writing data from.
         * @param len The number of bytes to write to the list.
         * @throws IndexOutOfBoundsException If any of the parameters are outside of the acceptable range.
         */
        public synchronized void write(byte[] b, int off, int len) {
            
            // The check off + len < 0 catches int overflow: off 10 with len Integer.MAX_VALUE
            // wraps to a negative sum. The masking below stores byte -1 as 255.
            log("Writing block of data offset = " + off +  " dataLength = " + len);
            
            // Check to see if any of these were out of bounds.
            if (off < 0 || off > b.length
                  || len < 0 || off + len > b.length || off + len < 0) {
                throw new IndexOutOfBoundsException();
            }
            
            // Nothing to write when len is 0.
            if (len == 0) {
                return;
            }
    
            // Add the len number of bytes to the buffer.
            for (int i = 0; i < len; i++) {
                // Storing data as unsigned values. 
                outByteArrayList.add((((int) b[off + i]) & 0xff));
            }
        }  
        
        /***
         * Sends all data collected in the list to the web service and clears the list.
         * @throws IOException If the web service reports a different number of bytes written.
         * @see java.io.ByteArrayOutputStream
         */
        public synchronized void flush() throws IOException {
            
            // Byte array to store values from list. 
            int[] newBbyte = new int[outByteArrayList.size()];
            
            // Store values from the outputByteList to byte array. 
            for (int j = 0; j < outByteArrayList.size(); j++) {
                // byteValue turns each stored int back into a signed byte: 255 becomes -1 and 300
                // becomes 44.
                newBbyte[j] = outByteArrayList.get(j).byteValue();
            }
            
            // An empty list still sends a request, with an empty array encoded, and then expects 0
            // bytes written.
            log("Flusing data to socket");
            
            // Encode data to string
            String encBase64 = Base64.encode(newBbyte);
            
            // Send the request.
            SendRequestToEvMgrS sendRequestToEvMgrS = new SendRequestToEvMgrS(sessionId,encBase64);
            
            // Get the number of bytes written from the response.
            SendResponseFromEvMgrS sendResponseFromEvMgrS = stub.sendRequestToEvMgrSOP(sendRequestToEvMgrS);
            
            // Check if the number of bytes sent and received is same or not.
            if( newBbyte.length != sendResponseFromEvMgrS.getBytesWritten().intValue()) {
                // The throw comes before the clear, so the bytes stay queued and the next flush
                // sends them again along with any added since.
                throw new IOException(CteStringBank.RpcHTTPSocket_3.getI18n());
            }
            
            // Get rid of the byte stored in this object.
            outByteArrayList.clear();
        }
    }
    
    /**
     * This method is used to write data to the standard output when logging is enabled.
     * @param data the data that needs to be logged.
     */
    private void log(String data) {
        // sessionId is null until httpConnect sets it, so messages logged in the constructor show
        // "null" as the session.
        if ( isLoggingEnabled ) {
            StringBuilder log = new StringBuilder();
            
            // Append time stamp
            log.append(getTimeStamp());
            log.append("    ");
            
            // Append session id
            log.append(sessionId);
            log.append("    ");
            
            // Append data
            log.append(data);
            
            // Write to standard output stream
            System.out.println(log);
        }
    }
    
    /**
     * Returns current date and time in the local timezone and formats it using the default formatting style. 
     * @return current date and time in the local timezone. 
     */
    private String getTimeStamp() {
        // A new formatter is made on each call, so no DateFormat instance, which is not
        // thread-safe, is shared between callers. It uses the short date and time style of the
        // default locale.
        DateFormat dateFormat = DateFormat.getInstance();
        Date date = new Date();
        
        return dateFormat.format(date);
    }
}
