package telnerex.cte.webproxy;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.axis.description.TypeDesc;

/**
 * Axis bean for the reply to IsSelDelEnabledOP: whether the service timed out (1) or not (0), and
 * whether selective delete is enabled on the exchange server (1) or not (0); both optional.
 */
public class IsSelDelEnabledResp implements Serializable {
    private BigInteger isTimeOut;
    private BigInteger isSelDelEnabled;
    private static TypeDesc typeDesc = ElementDescs.typeDesc(IsSelDelEnabledResp.class, "IsSelDelEnabledResp");

    static {
        ElementDescs.add(typeDesc, "isTimeOut", "IsTimeOut", "integer");
        ElementDescs.add(typeDesc, "isSelDelEnabled", "IsSelDelEnabled", "integer");
    }

    public IsSelDelEnabledResp() {
    }

    public IsSelDelEnabledResp(BigInteger isTimeOut, BigInteger isSelDelEnabled) {
        this.isTimeOut = isTimeOut;
        this.isSelDelEnabled = isSelDelEnabled;
    }

    public BigInteger getIsTimeOut() {
        return isTimeOut;
    }

    public void setIsTimeOut(BigInteger isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    public BigInteger getIsSelDelEnabled() {
        return isSelDelEnabled;
    }

    public void setIsSelDelEnabled(BigInteger isSelDelEnabled) {
        this.isSelDelEnabled = isSelDelEnabled;
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
