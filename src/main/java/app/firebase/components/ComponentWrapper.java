/*
 * Processes a Firebase component registrar so that the creation of each named component is
 * recorded as a trace section under its name. Components are returned in the registrar's order,
 * and unnamed ones pass through unchanged.
 */
package app.firebase.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class ComponentWrapper implements ComponentRegistrarProcessor {
    @Override
    public List processRegistrar(final ComponentRegistrar registrar) {
        List<Component> wrappedComponents = new ArrayList<>();
        for (final Component component : registrar.getComponents()) {
            final String componentName = component.getName();

            Component wrappedComponent = component;
            if (componentName != null) {
                // withFactory yields a component whose factory still calls the original factory,
                // only bracketed by the trace calls.
                wrappedComponent =
                        component.withFactory(
                                container -> {
                                    try {
                                        // 컴포넌트 생성 구간을 컴포넌트 이름으로 trace함
                                        FirebaseTrace.pushTrace(componentName);
                                        return component.getFactory().create(container);
                                    } finally {
                                        // Popping in finally keeps trace pushes and pops paired
                                        // even when the factory throws.
                                        FirebaseTrace.popTrace();
                                    }
                                });
            }
            wrappedComponents.add(wrappedComponent);
        }
        return wrappedComponents;
    }
}
