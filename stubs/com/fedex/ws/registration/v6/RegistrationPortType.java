/* Stand-in for Axis 1.4's port interface RegistrationPortType from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public interface RegistrationPortType extends java.rmi.Remote {
    public RegisterWebCspUserReply registerWebCspUser(RegisterWebCspUserRequest request) throws java.rmi.RemoteException;
    public SubscriptionReply subscription(SubscriptionRequest request) throws java.rmi.RemoteException;
    public VersionCaptureReply versionCapture(VersionCaptureRequest request) throws java.rmi.RemoteException;
}
