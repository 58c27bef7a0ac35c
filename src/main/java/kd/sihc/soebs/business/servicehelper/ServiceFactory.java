package kd.sihc.soebs.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 服务工厂：每个服务类只创建一个实例并缓存
 */
public class ServiceFactory {

    /**
     * Only read and written inside the synchronized getService, so a plain HashMap is enough.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(16);

    private ServiceFactory() {
    }

    /**
     * The one instance of the service class, created with its no-argument constructor on first use.
     */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        // Because the whole method is synchronized, two threads asking for the same class still
        // end with one instance.
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without an accessible no-argument constructor fails here on every call,
                // since nothing is cached for it.
                throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
            }
            SERVICES.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
