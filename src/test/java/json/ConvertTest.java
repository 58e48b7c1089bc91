package json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import instance.Instance;
import instance.Machine;
import instance.TestInstances;
import instance.Vehicle;

import json.instance.InstanceJson;

import org.junit.jupiter.api.Test;

class ConvertTest {

    @Test
    void anInstanceSurvivesTheRoundTrip() {
        Instance original = TestInstances.small(2);
        Gson gson = new Gson();
        InstanceJson json = gson.fromJson(gson.toJson(Convert.toJson(original)), InstanceJson.class);
        // Loading sets the vehicle statics again, so they must come from the file.
        TestInstances.far();
        Instance loaded = Convert.fromJson(json);

        assertEquals(original.getHourCount(), loaded.getHourCount());
        assertEquals(original.getStation().getXPos(), loaded.getStation().getXPos());
        assertEquals(original.getStation().getYPos(), loaded.getStation().getYPos());
        assertEquals(2, loaded.getVehicles().length);
        assertEquals(20, Vehicle.materialCapacityGlobal);
        assertEquals(100, Vehicle.batteryCapacity);
        assertEquals(100 * 0.0011111111111111111, Vehicle.chargeRate, 1e-12);
        assertEquals(0.1111111111111111, Vehicle.dischargeRateFactor);
        for (int i = 0; i < original.getMachines().length; i++) {
            Machine before = original.getMachines()[i];
            Machine after = loaded.getMachines()[i];
            assertEquals(before.getId(), after.getId());
            assertEquals(before.getCapacity(), after.getCapacity());
            assertArrayEquals(before.getDemands(), after.getDemands());
            assertEquals(before.getDistanceTo(original.getStation()), after.getDistanceTo(loaded.getStation()));
            for (int j = 0; j < original.getMachines().length; j++) {
                assertEquals(before.getDistanceTo(original.getMachines()[j]),
                        after.getDistanceTo(loaded.getMachines()[j]));
            }
        }
    }
}
