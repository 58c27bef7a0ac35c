// Stand-in of the platform's message queue publisher: each published message is kept as a record of mq_message (its queue and the message's entries).
package kd.bos.mq;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessagePublisher {

    private final String queue;

    public MessagePublisher(String queue) {
        this.queue = queue;
    }

    /** Publishes the message: its entries are serializable values, e.g. a type text and a list of ids. */
    public void publish(Map<String, Object> message) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("mq_message");
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("queue", queue);
        message.forEach(record::set);
        helper.saveOne(record);
    }
}
