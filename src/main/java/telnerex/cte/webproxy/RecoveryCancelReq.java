/*
 * Carries one cancel request for Axis to serialize. The static block registers each of the three
 * fields, under its capitalized element name, in the shared type description that getTypeDesc
 * returns for the bean serializer.
 */
package telnerex.cte.webproxy;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.axis.description.TypeDesc;

/**
 * Axis bean for the RecoveryCancelReq SOAP element: the exchange server, the id of the submitted
 * recovery to cancel and a time-out; all optional.
 */
public class RecoveryCancelReq implements Serializable {
    private String exchangeServer;
    private BigInteger recoveryID;
    private BigInteger timeOut;
    /**
     * Initialized before the static block below runs, because static initializers run in textual
     * order. Moving the block above this line would hand ElementDescs.add a null description.
     */
    private static TypeDesc typeDesc = ElementDescs.typeDesc(RecoveryCancelReq.class, "RecoveryCancelReq");

    static {
        // Each first argument must match a field name exactly, because the element is bound to the
        // bean's getter and setter pair through that name.
        ElementDescs.add(typeDesc, "exchangeServer", "ExchangeServer", "string");
        ElementDescs.add(typeDesc, "recoveryID", "RecoveryID", "integer");
        ElementDescs.add(typeDesc, "timeOut", "TimeOut", "integer");
    }

    public RecoveryCancelReq() {
    }

    public RecoveryCancelReq(String exchangeServer, BigInteger recoveryID, BigInteger timeOut) {
        this.exchangeServer = exchangeServer;
        this.recoveryID = recoveryID;
        this.timeOut = timeOut;
    }

    public String getExchangeServer() {
        return exchangeServer;
    }

    public void setExchangeServer(String exchangeServer) {
        this.exchangeServer = exchangeServer;
    }

    public BigInteger getRecoveryID() {
        return recoveryID;
    }

    public void setRecoveryID(BigInteger recoveryID) {
        this.recoveryID = recoveryID;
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
