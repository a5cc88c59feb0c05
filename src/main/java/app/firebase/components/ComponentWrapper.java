package app.firebase.components;

import com.google.firebase.components.ComponentRegistrar;

import f3.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps every registrar component so that its factory runs inside a section named after the
 * component. Components whose name is null are passed on unchanged.
 */
public class ComponentWrapper implements j {
    @Override
    public List a(final ComponentRegistrar registrar) {
        List<f3.c_2> wrappedComponents = new ArrayList<>();
        for (final f3.c_2 component : registrar.getComponents()) {
            final String componentName = component.i();

            f3.c_2 wrappedComponent = component;
            if (componentName != null) {
                wrappedComponent =
                        component.t(
                                container -> {
                                    try {
                                        // 컴포넌트 생성 구간을 컴포넌트 이름으로 trace함
                                        w3.c_2.b(componentName);
                                        return component.h().a(container);
                                    } finally {
                                        w3.c_2.a();
                                    }
                                });
            }
            wrappedComponents.add(wrappedComponent);
        }
        return wrappedComponents;
    }
}
