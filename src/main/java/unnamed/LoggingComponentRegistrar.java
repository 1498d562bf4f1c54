/*
 * Rewraps each registrar component that has a name so that its factory runs inside a FirebaseTrace
 * section carrying that name. Unnamed components pass through unchanged, and all components keep
 * their original order.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class LoggingComponentRegistrar implements ComponentRegistrarProcessor {
  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component component : componentRegistrar.getComponents()) {
      String name = component.getName();
      if (name != null) {
        // wrap the factory so creation runs inside a named scope
        Component<?> newComp = component.withFactory(container -> {
          try {
            FirebaseTrace.pushTrace(name);
            // Calls the original component's factory, captured before withFactory. popTrace in
            // finally keeps the trace stack balanced even when creation throws.
            return component.getFactory().create(container);
          } finally {
            FirebaseTrace.popTrace();
          }
        });
        components.add(newComp);
      } else {
        components.add(component);
      }
    }
    return components;
  }
}
