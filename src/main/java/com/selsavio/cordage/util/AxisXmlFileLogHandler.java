/*
 * Writes each SOAP request and response passing through an Axis client service to its own XML
 * file. attach() appends a HandlerInfo naming this class to the handler chain of the service's
 * first port. The framework then calls init with that info and invokes handleRequest and
 * handleResponse. Both pretty-print the message's SOAP part and write it to a timestamped file in
 * the log dumps folder. Checked failures during the dump are caught and logged or ignored rather
 * than passed on.
 */
package com.selsavio.cordage.util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.client.Service;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class AxisXmlFileLogHandler extends GenericHandler {

    private static Logger log = Logger.getLogger(AxisXmlFileLogHandler.class);
    private HandlerInfo handlerInfo;

    /**
     * The millisecond timestamp keeps file names in time order. One formatter instance is shared
     * by all handler instances.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");

    /**
     * add this handler to the given service's port
     * @param service
     */
    public static void attach(@NotNull Service service) {
        List handlerChain=null;
        try {
            // With no registry there is no chain to attach to, so the service is left unchanged.
            if (service.getHandlerRegistry() == null) {
                return;
            }
            // Only the first port returned by getPorts() gets the handler. A ServiceException here
            // is swallowed and leaves handlerChain null, which ends attach with no change.
            handlerChain = service.getHandlerRegistry().getHandlerChain((QName)service.getPorts().next());
        } catch (ServiceException ex) {
            //we want to keep the logs clean
        }
        if (handlerChain == null) {
            return;
        }
        HandlerInfo handlerInfo = new HandlerInfo();
        handlerInfo.setHandlerClass(AxisXmlFileLogHandler.class);
        handlerChain.add(handlerInfo);
    }

    public void init(HandlerInfo info) {
        this.handlerInfo = info;
    }

    public QName[] getHeaders() {
        // Requires init to have run first, since handlerInfo is set only there.
        return handlerInfo.getHeaders();
    }

    public boolean handleRequest(MessageContext context) {
        genericHandle((SOAPMessageContext)context, "request");
        return true;
    }

    public boolean handleResponse(MessageContext context) {
        genericHandle((SOAPMessageContext)context, "response");
        return false;
    }

    private void genericHandle(SOAPMessageContext context, String requestOrResponse) {
        SOAPMessageContext smc = (SOAPMessageContext)context;
        SOAPMessage message = smc.getMessage();
        try {
            TransformerFactory tff = TransformerFactory.newInstance();
            Transformer tf = null;
            tf = tff.newTransformer();
            // Set formatting
            tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
            tf.setOutputProperty(OutputKeys.INDENT,"yes");
            // This processor-specific output property sets two-space indentation, because INDENT
            // alone leaves the amount to the transformer.
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            Source sc = message.getSOAPPart().getContent();
            File tempFile = createFile(requestOrResponse);
            StringWriter outputXml = new StringWriter();
            StreamResult result = new StreamResult(outputXml);
            tf.transform(sc,result);
            // The whole formatted document is built in memory first, then written as UTF-8 bytes
            // to match the declared encoding.
            CoreUtil.writeFile(tempFile, outputXml.toString().getBytes("UTF8"));
        } catch (javax.xml.transform.TransformerConfigurationException ex) {
        } catch (javax.xml.soap.SOAPException se) {
            log.error("Unable to write request log", se);
        } catch (TransformerException ex) {
            log.error("Unable to write request log", ex);
        } catch (IOException ex) {
            log.error("Unable to write request log", ex);
        }
    }

    /**
     * build the dump file for the request or response in the log dumps folder
     * @param requestOrResponse
     * @return the file to write the message to
     * @throws java.io.IOException
     */
    private @NotNull File createFile(String requestOrResponse) throws IOException {
        // The name is the timestamp, a dash and the direction, for example
        // <timestamp>-response.xml, placed in the folder from CoreUtil.getLogDumpsFolder().
        return new File(new File(CoreUtil.getLogDumpsFolder()), dateFormat.format(new Date()) + "-" + requestOrResponse + ".xml");
    }
}
