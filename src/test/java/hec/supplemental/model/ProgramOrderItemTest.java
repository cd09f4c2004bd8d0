/*
 * Tests ProgramOrderItem's static registry of model items, along with copying an item and
 * restoring one from an AsciiSerializer text file. The asserts expect the shared registry to start
 * as RSS, RAS, FIA in that order. registryKeepsOrder changes the registry and then takes its
 * additions out again. standardModelByRegistryThenNames removes its added item in finally. In both
 * cases the next test sees the starting list.
 */
package hec.supplemental.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.io.AsciiDeserializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramOrderItemTest
{
	private static final ProgramOrderItem RSS = ProgramOrderItem.RSS_MODEL;
	private static final ProgramOrderItem RAS = ProgramOrderItem.RAS_MODEL;
	private static final ProgramOrderItem FIA = ProgramOrderItem.FIA_MODEL;

	@Test
	void registryKeepsOrder()
	{
		ProgramOrderItem first = new ProgramOrderItem("First", false);
		ProgramOrderItem last = new ProgramOrderItem("Last", false);
		// An index of -2 is expected to put the item at the front. Inserting a new "RAS" item is
		// expected to leave the single existing RAS in its place.
		ProgramOrderItem.insertProgramOrderItem(first, -2);
		ProgramOrderItem.insertProgramOrderItem(new ProgramOrderItem("RAS", false), 0);
		ProgramOrderItem.addProgramOrderItem(last);
		// Index 2 counts after First and RSS, so HFP lands just before RAS.
		ProgramOrderItem.insertProgramOrderItem(ProgramOrderItem.HFP_MODEL, 2);
		List items = ProgramOrderItem.getProgramOrderItems();
		assertEquals(List.of(first, RSS, ProgramOrderItem.HFP_MODEL, RAS, FIA, last), items);
		// Clearing the returned list must leave the registry unchanged, so getProgramOrderItems is
		// expected to return a separate list.
		items.clear();
		// This item differs from First only in its standard flag and still removes it, so the flag
		// is expected to play no part in matching.
		ProgramOrderItem.removeProgramOrderItem(new ProgramOrderItem("First", true));
		ProgramOrderItem.removeProgramOrderItem(last);
		ProgramOrderItem.removeProgramOrderItem(ProgramOrderItem.HFP_MODEL);
		assertEquals(List.of(RSS, RAS, FIA), ProgramOrderItem.getProgramOrderItems());
	}

	@Test
	void standardModelByRegistryThenNames()
	{
		ProgramOrderItem mine = new ProgramOrderItem("Mine", true);
		ProgramOrderItem.addProgramOrderItem(mine);
		try
		{
			// Names are expected to match with surrounding spaces ignored and case ignored.
			// "ResPRM" counts as standard even though it is not in the registry.
			assertTrue(ProgramOrderItem.isStandardModel(" Mine "));
			assertTrue(ProgramOrderItem.isStandardModel("ras"));
			assertTrue(ProgramOrderItem.isStandardModel("ResPRM"));
			assertFalse(ProgramOrderItem.isStandardModel("Other"));
		}
		finally
		{
			ProgramOrderItem.removeProgramOrderItem(mine);
		}
	}

	@Test
	void copyAndCloneKeepAllFields()
	{
		ProgramOrderItem item = new ProgramOrderItem("Model", "Desc", true, 2);
		item.setScript("run.py");
		for (ProgramOrderItem copy : new ProgramOrderItem[] {new ProgramOrderItem(item), (ProgramOrderItem) item.clone()})
		{
			assertNotSame(item, copy);
			assertEquals(item.paramString(), copy.paramString());
			assertEquals("run.py", copy.getScript());
		}
		// The copy constructor given null is expected to give an item whose input model number is
		// NO_INPUT_SELECTED.
		assertEquals(ProgramOrderItem.NO_INPUT_SELECTED, new ProgramOrderItem(null).getInputModelNumber());
	}

	@Test
	void restoredFromAsciiFile(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("poi.txt"), """
				AsciiSerializer=5
				{=hec.supplemental.model.ProgramOrderItem
				FLD=_name
				STR=RSS
				FLD=_description
				STR=Reservoirs
				FLD=_standardModel
				Z=true
				FLD=_inputModelNum
				I=3
				}
				""");
		ProgramOrderItem item = new ProgramOrderItem();
		assertTrue(new AsciiDeserializer(Files.newBufferedReader(file)).deserializeObject(item));
		// The file has no ModelPosition field, and it is expected to be -1. toString is expected
		// to show "ResSim" for the name RSS.
		assertEquals("Name=RSS description=Reservoirs standardModel=true ModelPosition=-1 inputPosition=3",
				item.paramString());
		assertEquals("ResSim", item.toString());
	}
}
