package telnerex.cte.webproxy;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.axis.description.TypeDesc;

/**
 * Axis bean for the reply to the three recovery operations: whether the service timed out (1) or
 * not (0), the recovery's id, and its status as the service reports it; all optional.
 */
public class RecoveryResp implements Serializable {
    private BigInteger isTimeOut;
    private BigInteger recoveryID;
    private BigInteger status;
    private static TypeDesc typeDesc = ElementDescs.typeDesc(RecoveryResp.class, "RecoveryResp");

    static {
        ElementDescs.add(typeDesc, "isTimeOut", "IsTimeOut", "integer");
        ElementDescs.add(typeDesc, "recoveryID", "RecoveryID", "integer");
        ElementDescs.add(typeDesc, "status", "Status", "integer");
    }

    public RecoveryResp() {
    }

    public RecoveryResp(BigInteger isTimeOut, BigInteger recoveryID, BigInteger status) {
        this.isTimeOut = isTimeOut;
        this.recoveryID = recoveryID;
        this.status = status;
    }

    public BigInteger getIsTimeOut() {
        return isTimeOut;
    }

    public void setIsTimeOut(BigInteger isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    public BigInteger getRecoveryID() {
        return recoveryID;
    }

    public void setRecoveryID(BigInteger recoveryID) {
        this.recoveryID = recoveryID;
    }

    public BigInteger getStatus() {
        return status;
    }

    public void setStatus(BigInteger status) {
        this.status = status;
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
