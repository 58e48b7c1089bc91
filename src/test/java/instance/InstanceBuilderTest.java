package instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InstanceBuilderTest {

    @Test
    void randomMachinesKeepTheirDistanceDemandsAndCapacity() {
        Instance instance = Instance.Builder.getStepBuilder()
                .setVertexCount(12)
                .setHourCount(4)
                .setWidth(100)
                .setHeight(100)
                .setMinVertexDistance(15)
                .setStationRandom()
                .setMachinesCapacityRange(2, 5)
                .setVehicleCapacity(20)
                .setBatteryCapacity(100)
                .setDefaultChargeRateFactor()
                .setDefaultDischargeRateFactor()
                .setVehicleCount(2)
                .build();

        Machine[] machines = instance.getMachines();
        assertEquals(11, machines.length);
        Vertex[] vertices = new Vertex[machines.length + 1];
        vertices[0] = instance.getStation();
        System.arraycopy(machines, 0, vertices, 1, machines.length);
        for (int i = 0; i < vertices.length; i++) {
            for (int j = 0; j < vertices.length; j++) {
                double manhattan = Math.abs(vertices[i].getXPos() - vertices[j].getXPos())
                        + Math.abs(vertices[i].getYPos() - vertices[j].getYPos());
                assertEquals(manhattan, vertices[i].getDistanceTo(vertices[j]), 1e-9);
                if (i != j) {
                    assertTrue(manhattan >= 15);
                }
            }
        }
        for (Machine machine : machines) {
            assertEquals(5, machine.getCapacity());
            assertEquals(4, machine.getDemands().length);
            for (int demand : machine.getDemands()) {
                assertTrue(demand >= 2 && demand <= 5);
            }
        }
        assertEquals(2, instance.getVehicles().length);
        assertEquals(100 * 0.0011111111111111111, Vehicle.chargeRate, 1e-12);
    }
}
