package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mq.MessagePublisher;

/**
 * @Description 干部信息消息：通知其他应用干部信息的变化
 */
public final class CadreInfoConsumerHelper {

    /** The queue of cadre information messages. */
    private static final String QUEUE = "sihc_soebs_cadreinfo";

    private CadreInfoConsumerHelper() {
    }

    /** Publishes one message with the type of the change (e.g. "createCadreFile") and the person ids. */
    public static void sendMQMsg(String type, List<Long> personIds) {
        Map<String, Object> message = new HashMap<>(4);
        message.put("type", type);
        // The ids go into a new list, so later changes to the caller's list do not alter the
        // message.
        message.put("personids", new ArrayList<>(personIds));
        new MessagePublisher(QUEUE).publish(message);
    }
}
