/*
 * Sends one email per order as a step of an automation rule. load copies the step's JSON "params"
 * into the parameters map and rebuilds the node from the step's id, node name, input references
 * and tag. performOnObjects then looks each incoming object's order up in the shared order buffer,
 * renders the subject and body templates against it, and sends the message through a new SMTP
 * session built from the preferences. A failed send is logged and reported to the message console,
 * and the loop goes on to the next order. The whole received list, including skipped objects, is
 * returned as the step's single output flow.
 */
package com.selsavio.cordage.email;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.automation.ActionObject;
import com.selsavio.cordage.plugins.automation.ActionOutput;
import com.selsavio.cordage.plugins.automation.AutomationRuleStep;
import com.selsavio.cordage.plugins.scripting.model.AutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;
import com.selsavio.cordage.plugins.scripting.model.OperationAutomationRuleNode;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A send-email step of a rule: for each order it receives, renders the "subject" and "body" templates with the
 * order and sends them through the SMTP server of the settings, to the "to" address or else the ship-to email.
 */
public class EmailSendAction implements AutomationRuleStep {
    private static final Logger log = Logger.getLogger(EmailSendAction.class);

    /**
     * Placeholder node used until load replaces it, so getAutomationRuleNode and getTag answer
     * even before load.
     */
    @NotNull
    private OperationAutomationRuleNode node = new OperationAutomationRuleNode("send-email");
    /**
     * Filled by load and handed to the node as its parameters. A second load adds to this map
     * without clearing it, so keys from the earlier load remain.
     */
    @NotNull
    private final Map<String, Object> parameters = new HashMap<>();

    @Override
    public void load(@NotNull JSONObject actionNode) throws Exception {
        // getJSONObject throws when the step has no "params" object. names() is null for an empty
        // object, which is why the loop also checks names for null.
        JSONObject params = actionNode.getJSONObject("params");
        JSONArray names = params.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            // Values keep the types they have in the JSON.
            parameters.put(names.getString(i), params.get(names.getString(i)));
        }
        // Built after the parameters are read, so setParameters below gives the new node the
        // filled map.
        node = new OperationAutomationRuleNode(actionNode.getString("id"), actionNode.getString("node"));
        node.setInputDataFlowReferences(NodeDataFlowReference.parse(actionNode));
        // The tag is null when the step names none.
        node.setTag(actionNode.optString("tag", null));
        node.setParameters(parameters);
    }

    @Override
    @NotNull
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects) {
        // One engine renders every order's subject and body.
        TemplateEngine engine = new TemplateEngine();
        for (ActionObject object : objects) {
            Long id = object.getOrderId();
            // An object without an order id, or whose id is not in the buffer, gives null here and
            // is skipped without any message.
            Order o = id == null ? null : OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(id);
            if (o == null) {
                continue;
            }
            // An absent or empty "to" falls back to the order's ship-to email. For example, with
            // to = "" the message goes to that email, or to "" when the email is unset.
            String to = (String) parameters.get("to");
            try {
                // A missing subject or body parameter turns into the text "null" through
                // String.valueOf before it is rendered.
                send(to != null && !to.isEmpty() ? to : o.getShippingAddress().getEmail().toString(""),
                        engine.render(String.valueOf(parameters.get("subject")), o),
                        engine.render(String.valueOf(parameters.get("body")), o));
            } catch (MessagingException e) {
                // Only MessagingException is caught. Any other exception from rendering or sending
                // leaves the loop and skips the remaining orders.
                log.error(e, e);
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Email", "Email not sent",
                        o + ": " + e.getMessage(), true);
            }
        }
        // Every object is passed on, whether or not its email was sent.
        return ActionOutput.getSingleOrdersFlowOutput(objects, node.getId());
    }

    /**
     * Builds a new Session from the current preferences for every message, so changed mail
     * settings take effect on the next send.
     */
    private static void send(@NotNull String to, @NotNull String subject, @NotNull String body) throws MessagingException {
        final Preferences preferences = Preferences.getInstance();
        Properties properties = new Properties();
        properties.put("mail.smtp.host", preferences.getMailServer());
        properties.put("mail.smtp.port", String.valueOf(preferences.getMailPort()));
        // MimeMessage.setFrom() with no argument takes the sender from this mail.from property.
        properties.put("mail.from", preferences.getMailUser());
        // SMTP authentication is on only when a mail user is set. The authenticator then supplies
        // that user and the stored password.
        properties.put("mail.smtp.auth", String.valueOf(!preferences.getMailUser().isEmpty()));
        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(preferences.getMailUser(), preferences.getMailPassword());
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom();
        // InternetAddress.parse accepts a comma-separated list, so "to" may name several
        // recipients.
        message.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        // The body is sent as UTF-8 HTML.
        message.setContent(body, "text/html; charset=UTF-8");
        // Transport.send opens the connection with the session's properties, sends the message and
        // closes the connection.
        Transport.send(message);
    }

    @Override
    @NotNull
    public AutomationRuleNode getAutomationRuleNode() {
        return node;
    }

    @Override
    public String getTag() {
        return node.getTag();
    }
}
