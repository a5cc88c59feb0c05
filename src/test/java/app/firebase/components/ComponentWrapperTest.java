/*
 * Checks processRegistrar's handling of two Firebase components, keeping the registrar's order. A
 * named component is wrapped so its factory runs inside a trace section carrying its name. An
 * unnamed one comes back as the very same object.
 */
package app.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class ComponentWrapperTest {

    @Test
    public void aNamedComponentIsCreatedInsideItsTraceSectionAndAnUnnamedOnePassesUnchanged() {
        StringBuilder instance = new StringBuilder("made");
        List<String> sectionsDuringCreate = new ArrayList<>();
        Component<StringBuilder> named = Component.builder(StringBuilder.class).name("greeting")
                .factory(container -> {
                    // Records which trace sections are open while the factory is running.
                    sectionsDuringCreate.addAll(ShadowTrace.getCurrentSections());
                    return instance;
                }).build();
        Component<String> unnamed = Component.of("plain", String.class);
        ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed);

        List<Component<?>> wrapped = new ComponentWrapper().processRegistrar(registrar);

        assertEquals(2, wrapped.size());
        assertSame(unnamed, wrapped.get(1));
        assertEquals("greeting", wrapped.get(0).getName());
        // The wrapped factory passes on the original factory's result. A null container is enough
        // because this factory never reads it.
        assertSame(instance, wrapped.get(0).getFactory().create(null));
        assertEquals(Arrays.asList("greeting"), sectionsDuringCreate);
        // No section is left open after create, so the wrapper ends the section it began.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
