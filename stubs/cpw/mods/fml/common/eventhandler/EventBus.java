// Stand-in for FML's EventBus: calls each registered @SubscribeEvent method whose parameter takes
// the posted event, on the posting thread.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods())
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1)
                listeners.add(new Object[]{target, method});
    }

    public void post(Event event) {
        // Listeners run in registration order, unlike FML's bus, which orders them by
        // EventPriority.
        for (Object[] listener : listeners) {
            Method method = (Method) listener[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener[0], event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
