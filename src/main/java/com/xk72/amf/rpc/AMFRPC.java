package com.xk72.amf.rpc;

import com.xk72.amf.AMFBodyPart;
import com.xk72.amf.AMFContext;
import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.AMFTypedObject;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Pairs the bodies of an AMF remoting request with the bodies of its response. A body sent with
 * response URI "/1" is answered by the body with target "/1/onResult" (or "/1/onStatus"). Flex
 * messages (target "null", one RemotingMessage) are shown as destination.operation with the
 * message body as parameters.
 */
public final class AMFRPC {
    /**
     * Compared with the class name of the message object a body carries.
     */
    private static final String REMOTING_MESSAGE = "flex.messaging.messages.RemotingMessage";

    private AMFRPC() {
    }

    public static AMFMessage decodeRequest(byte[] data, AMFContext context) throws IOException {
        return new AMFDecoder(context).deserialize(data);
    }

    /**
     * The request is the one this response answers; the bodies are paired in getMethods.
     */
    public static AMFMessage decodeResponse(byte[] data, AMFMessage request, AMFContext context) throws IOException {
        return new AMFDecoder(context).deserialize(data);
    }

    public static AMFRPC$AMFMethodList getMethods(Transaction transaction, AMFMessage request, AMFMessage response) {
        AMFRPC$AMFMethodList methods = new AMFRPC$AMFMethodList();
        // Without a request there are no calls; without a response the calls are still listed,
        // with null results.
        if (request == null) {
            return methods;
        }

        for (Iterator i = request.getBodies().iterator(); i.hasNext();) {
            AMFBodyPart body = (AMFBodyPart) i.next();
            String target = body.getTarget();
            Object parameters = body.getData();

            // A RemotingMessage, either alone or as the only item of an array, replaces the target
            // and parameters, e.g. target "UserService.find".
            AMFTypedObject remoting = flexMessage(parameters);
            if (remoting != null && REMOTING_MESSAGE.equals(remoting.getName())) {
                // A missing destination or operation is shown as "null", e.g. "null.find".
                target = remoting.get("destination") + "." + remoting.get("operation");
                parameters = remoting.get("body");
            }

            Object result = null;
            AMFBodyPart answer = findResponse(response, body.getResponse());
            if (answer != null) {
                result = answer.getData();
                AMFTypedObject acknowledge = flexMessage(result);
                // The result is unwrapped to the acknowledge's body only for a remoting call; any
                // other body keeps the whole response data as its result.
                if (remoting != null && acknowledge != null && acknowledge.containsKey("body")) {
                    result = acknowledge.get("body");
                }
            }
            methods.add(new AMFRPCMethod(target, parameters, result));
        }
        return methods;
    }

    /**
     * The Flex message object a body carries: the value itself, or the only item of an array.
     */
    private static AMFTypedObject flexMessage(Object data) {
        // Only a one-item list is unwrapped; empty lists and longer lists never yield a message.
        if (data instanceof List && ((List) data).size() == 1) {
            data = ((List) data).get(0);
        }
        return data instanceof AMFTypedObject ? (AMFTypedObject) data : null;
    }

    private static AMFBodyPart findResponse(AMFMessage response, String responseUri) {
        // A body without a response URI cannot be paired, so its result stays null.
        if (response == null || responseUri == null) {
            return null;
        }
        for (Iterator i = response.getBodies().iterator(); i.hasNext();) {
            AMFBodyPart body = (AMFBodyPart) i.next();
            String target = body.getTarget();
            // For response URI "/1", this matches "/1/onResult" and "/1/onStatus"; the first match
            // in response order wins.
            if (target != null && (target.equals(responseUri + "/onResult") || target.equals(responseUri + "/onStatus"))) {
                return body;
            }
        }
        return null;
    }
}
