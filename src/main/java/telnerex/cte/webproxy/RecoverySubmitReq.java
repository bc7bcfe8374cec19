/*
 * Carries one recovery submission. The request data travels as Base64 text in blobBase64, and the
 * static block registers the three fields with the shared type description that getTypeDesc
 * returns to Axis.
 */
package telnerex.cte.webproxy;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.axis.description.TypeDesc;

/**
 * Axis bean for the RecoverySubmitReq SOAP element: the exchange server to recover to, the
 * recovery request as one Base64 string, and a time-out; all optional.
 */
public class RecoverySubmitReq implements Serializable {
    private String exchangeServer;
    /**
     * Holds text that is already encoded. Base64.encode turns int byte values into such text, and
     * the element is declared as an XML Schema string below.
     */
    private String blobBase64;
    private BigInteger timeOut;
    private static TypeDesc typeDesc = ElementDescs.typeDesc(RecoverySubmitReq.class, "RecoverySubmitReq");

    static {
        ElementDescs.add(typeDesc, "exchangeServer", "ExchangeServer", "string");
        // The field name string must match blobBase64 exactly, since the element is bound to the
        // bean property by that name.
        ElementDescs.add(typeDesc, "blobBase64", "BlobBase64", "string");
        ElementDescs.add(typeDesc, "timeOut", "TimeOut", "integer");
    }

    public RecoverySubmitReq() {
    }

    public RecoverySubmitReq(String exchangeServer, String blobBase64, BigInteger timeOut) {
        this.exchangeServer = exchangeServer;
        this.blobBase64 = blobBase64;
        this.timeOut = timeOut;
    }

    public String getExchangeServer() {
        return exchangeServer;
    }

    public void setExchangeServer(String exchangeServer) {
        this.exchangeServer = exchangeServer;
    }

    public String getBlobBase64() {
        return blobBase64;
    }

    public void setBlobBase64(String blobBase64) {
        this.blobBase64 = blobBase64;
    }

    public BigInteger getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(BigInteger timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
