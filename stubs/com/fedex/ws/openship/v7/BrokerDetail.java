/* Stand-in for Axis 1.4's bean BrokerDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class BrokerDetail {
    private Party broker;
    private BrokerType type;

    public void setBroker(Party broker) { this.broker = broker; }
    public void setType(BrokerType type) { this.type = type; }
}
