package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class LoggingComponentRegistrar implements com.google.firebase.components.oARI {
  @Override
  public List<Component<?>> Z6K(ComponentRegistrar componentRegistrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : componentRegistrar.getComponents()) {
      String name = component.Qo12JC0y();
      if (name != null) {
        // wrap the factory so creation runs inside a named scope
        Component<?> newComp = component.QRR74cC8(container -> {
          try {
            TagScope.push(name);
            return component.a4s().Z6K(container);
          } finally {
            TagScope.pop();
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
