package telnerex.cte.webproxy;

import java.rmi.RemoteException;

/**
 * Operations of the web-proxy service: the recovery requests, the two exchange-server queries, and
 * the four socket operations that tunnel a TCP connection to an EvMgrS (connect, send, receive,
 * disconnect) through SOAP calls.
 */
public interface WebProxyWebServiceSoap extends java.rmi.Remote {
    public RecoveryResp recoverySubmitReqOP(RecoverySubmitReq recoverySubmitReq) throws RemoteException;

    public RecoveryResp recoveryCheckReqOP(RecoveryCheckReq recoveryCheckReq) throws RemoteException;

    public RecoveryResp recoveryCancelReqOP(RecoveryCancelReq recoveryCancelReq) throws RemoteException;

    public GetClientInfoRAWResp getClientInfoRAWOP(GetClientInfoRAWReq getClientInfoRAWReq) throws RemoteException;

    public IsSelDelEnabledResp isSelDelEnabledOP(IsSelDelEnabledReq isSelDelEnabledReq) throws RemoteException;

    public ConnectResponseFromEvMgrS connectRequestToEvMgrSOP(ConnectRequestToEvMgrS connectRequestToEvMgrS) throws RemoteException;

    public SendResponseFromEvMgrS sendRequestToEvMgrSOP(SendRequestToEvMgrS sendRequestToEvMgrS) throws RemoteException;

    public RecvResponseFromEvMgrS recvRequestToEvMgrSOP(RecvRequestToEvMgrS recvRequestToEvMgrS) throws RemoteException;

    public void disconnectRequestToEvMgrSOP(DisconnectRequestToEvMgrS disconnectRequestToEvMgrS) throws RemoteException;
}
