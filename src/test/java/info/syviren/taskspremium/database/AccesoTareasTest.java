/*
 * Checks that task descriptions keep apostrophes, accented letters and line breaks through insert,
 * update and load, and that an update does not use up an id.
 */
package info.syviren.taskspremium.database;

import static org.junit.Assert.assertEquals;

import info.syviren.taskspremium.EstadoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccesoTareasTest {

    @Before
    public void setUp() throws Exception {
        EstadoApp.reiniciar();
    }

    /** A description with an apostrophe and line breaks survives insert, update and load. */
    @Test
    public void descripcionConApostrofoYSaltos() {
        int id = EstadoApp.tarea("L'agenda\nde mañana", 0, 0, "", "");
        // The first seeded task gets id 1.
        assertEquals(1, id);
        assertEquals("L'agenda\nde mañana", AccesoTareas.getTarea(id).getDescripcion());

        Tarea tarea = AccesoTareas.getTarea(id);
        tarea.setDescripcion("It's\ndone");
        AccesoTareas.actualizaTarea(id, tarea);
        assertEquals("It's\ndone", AccesoTareas.getTarea(id).getDescripcion());
        // The next insert gets id 2, so the update changed the row in place.
        assertEquals(2, EstadoApp.tarea("Otra", 0, 0, "", ""));
    }
}
