/*
 * Stand-in for Express 1's Endicia-style server (EwsLabelService, Endicia's label server as a WCF service), not
 * Express 1's code: the in-process port that EwsLabelServiceLocator returns, written from the project's caller
 * (express1.ws.Express1EndiciaService). The work is the Endicia label server's, so each request bean is written as
 * the Endicia XML of its operation (a property per element, the special services as attributes, Test also as an
 * attribute of a label request) and answered by Express 1's own instance of the Endicia stand-in
 * (standin.Express1Server), whose reply is read back into the response bean; the refund and SCAN requests are Endicia
 * XML already. An error message is null when the reply has none, and the amounts are 0 when it has none.
 */
package com.express1.www._2010._06;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.axis.AxisFault;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import standin.EndiciaHandler;
import standin.Express1Server;

class EwsLabelServiceStandIn extends org.apache.axis.client.Stub implements IEwsLabelService {
    /**
     * Every instance answers in process through the same handler, Express1Server.EXPRESS1's
     * endiciaStyle, where a generated Axis stub sends each call as SOAP over HTTP to its endpoint
     * address.
     */
    private final EndiciaHandler server = Express1Server.EXPRESS1.endiciaStyle;

    public PostageRatesResponse calculatePostageRates(PostageRatesRequest request) throws RemoteException {
        Element reply = answer("CalculatePostageRatesXML", element(null, "PostageRatesRequest", request));
        PostageRatesResponse response = new PostageRatesResponse();
        response.setStatus(Integer.parseInt(reply.elementTextTrim("Status")));
        response.setErrorMessage(reply.elementTextTrim("ErrorMessage"));
        List<?> prices = reply.elements("PostagePrice");
        response.setPostagePrice(new PostagePrice[prices.size()]);
        for (int i = 0; i < prices.size(); i++) {
            Element price = (Element) prices.get(i);
            PostagePrice p = new PostagePrice();
            p.setMailClass(price.elementTextTrim("MailClass"));
            p.setTotalAmount(new BigDecimal(price.attributeValue("TotalAmount")));
            p.setPostage(new Postage());
            p.getPostage().setTotalAmount(new BigDecimal(price.element("Postage").attributeValue("TotalAmount")));
            p.getPostage().setMailService(price.element("Postage").elementTextTrim("MailService"));
            p.setFees(new Fees());
            p.getFees().setTotalAmount(new BigDecimal(price.element("Fees").attributeValue("TotalAmount")));
            response.getPostagePrice()[i] = p;
        }
        return response;
    }

    public LabelRequestResponse getPostageLabel(LabelRequest request) throws RemoteException {
        Element label = element(null, "LabelRequest", request);
        label.addAttribute("Test", request.getTest());
        Element reply = answer("GetPostageLabelXML", label);
        LabelRequestResponse response = new LabelRequestResponse();
        response.setStatus(Integer.parseInt(reply.elementTextTrim("Status")));
        response.setErrorMessage(reply.elementTextTrim("ErrorMessage"));
        response.setBase64LabelImage(reply.elementTextTrim("Base64LabelImage"));
        response.setPIC(reply.elementTextTrim("PIC"));
        response.setTrackingNumber(reply.elementTextTrim("TrackingNumber"));
        response.setPostmarkDate(reply.elementTextTrim("PostmarkDate"));
        response.setFinalPostage(amount(reply.elementTextTrim("FinalPostage")));
        response.setPostageBalance(amount(reply.elementTextTrim("PostageBalance")));
        return response;
    }

    public AccountStatusResponse getAccountStatus(AccountStatusRequest request) throws RemoteException {
        Element reply = answer("GetAccountStatusXML", element(null, "AccountStatusRequest", request));
        AccountStatusResponse response = new AccountStatusResponse();
        response.setStatus(Integer.parseInt(reply.elementTextTrim("Status")));
        response.setErrorMessage(reply.elementTextTrim("ErrorMessage"));
        response.setCertifiedIntermediary(intermediary(reply));
        return response;
    }

    public RecreditRequestResponse buyPostage(RecreditRequest request) throws RemoteException {
        Element reply = answer("BuyPostageXML", element(null, "RecreditRequest", request));
        RecreditRequestResponse response = new RecreditRequestResponse();
        response.setStatus(Integer.parseInt(reply.elementTextTrim("Status")));
        response.setErrorMessage(reply.elementTextTrim("ErrorMessage"));
        response.setCertifiedIntermediary(intermediary(reply));
        return response;
    }

    public String refundRequest(String refundRequestXml) throws RemoteException {
        return answer("RefundRequest", parse(refundRequestXml)).getDocument().asXML();
    }

    public String SCANRequest(String scanRequestXml) throws RemoteException {
        return answer("SCANRequest", parse(scanRequestXml)).getDocument().asXML();
    }

    private Element answer(String op, Element request) throws RemoteException {
        try {
            return server.answer(op, request).getRootElement();
        } catch (Exception e) {
            throw new AxisFault(e.getMessage());
        }
    }

    private static Element parse(String xml) throws AxisFault {
        try {
            return DocumentHelper.parseText(xml).getRootElement();
        } catch (org.dom4j.DocumentException e) {
            throw new AxisFault("The request is not XML: " + e.getMessage());
        }
    }

    /**
     * @return the bean as an element of Endicia's XML: each set property a child of its name, the special services'
     * properties attributes of theirs, an array's items children of its element
     */
    private static Element element(Element parent, String name, Object bean) throws AxisFault {
        Element element = parent == null ? DocumentHelper.createElement(name) : parent.addElement(name);
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
                Object value = property.getReadMethod().invoke(bean);
                String child = Character.toUpperCase(property.getName().charAt(0)) + property.getName().substring(1);
                if (value instanceof SpecialServices) {
                    Element services = element.addElement(child);
                    for (PropertyDescriptor service : Introspector.getBeanInfo(SpecialServices.class, Object.class).getPropertyDescriptors()) {
                        Object on = service.getReadMethod().invoke(value);
                        if (on != null) {
                            services.addAttribute(Character.toUpperCase(service.getName().charAt(0)) + service.getName().substring(1), on.toString());
                        }
                    }
                } else if (value instanceof Object[]) {
                    Element list = element.addElement(child);
                    for (Object item : (Object[]) value) {
                        element(list, item.getClass().getSimpleName(), item);
                    }
                } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    element.addElement(child).addText(value.toString());
                } else if (value != null) {
                    element(element, child, value);
                }
            }
        } catch (Exception e) {
            throw new AxisFault("The request can't be written: " + e);
        }
        return element;
    }

    private static CertifiedIntermediary intermediary(Element reply) {
        CertifiedIntermediary intermediary = new CertifiedIntermediary();
        Element element = reply.element("CertifiedIntermediary");
        intermediary.setAccountID(element == null ? null : element.elementTextTrim("AccountID"));
        intermediary.setPostageBalance(amount(element == null ? null : element.elementTextTrim("PostageBalance")));
        return intermediary;
    }

    private static BigDecimal amount(String text) {
        return text == null || text.isEmpty() ? new BigDecimal("0.00") : new BigDecimal(text);
    }
}
