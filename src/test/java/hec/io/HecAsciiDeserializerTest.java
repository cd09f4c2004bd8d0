/*
 * Feeds HecAsciiDeserializer a nested text record for a Sample whose _parts array holds six
 * objects and whose _list refers back to two of them by ID. The deserializer gets a workspace
 * path, a stub DSS reader and a stub file service before deserializeObject. Objects carrying
 * DSSPATH and DSSFILE are filled from what the stub returns rather than from the text. The test
 * then checks the exact DSS requests made, the converted fields read through
 * AsciiDeserializerTest.get, the text file contents, REF resolution and class renaming.
 */
package hec.io;

import static hec.io.AsciiDeserializerTest.get;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.csinterface.BaseDSSManager;
import hec.csinterface.RmiFileManager;
import hec.model.PairedValuesExt;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HecAsciiDeserializerTest
{
	@TempDir
	Path _dir;

	/**
	 * Each DSS request is kept in order in the identifier's string form, so the test can check
	 * paths, workspace-joined file names and the time window.
	 */
	private final List<String> _dssReads = new ArrayList<>();

	/** The application's DSS reader: one paired data record and one time series for every identifier. */
	private final BaseDSSManager _dss = new BaseDSSManager()
	{
		@Override
		public PairedDataContainer readPairedDataContainer(DSSIdentifier id)
		{
			_dssReads.add(id.toString());
			PairedDataContainer pdc = new PairedDataContainer();
			pdc.numberOrdinates = 2;
			pdc.xOrdinates = new double[] {1, 2};
			// Curves are indexed first: curve 0 is {10, 20} and curve 1 is {30, 40}. PairedValues
			// keeps only the first curve, and PairedValuesExt stores them transposed as {{10, 30},
			// {20, 40}}.
			pdc.yOrdinates = new double[][] {{10, 20}, {30, 40}};
			pdc.xparameter = "Flow";
			pdc.yparameter = "Stage";
			pdc.xunits = "cfs";
			pdc.yunits = "feet";
			pdc.labelsUsed = true;
			pdc.labels = new String[] {"low", "high"};
			pdc.datum = 100;
			return pdc;
		}

		@Override
		public TimeSeriesContainer readTS(DSSIdentifier id, boolean option1, boolean option2)
		{
			_dssReads.add(id.toString());
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			tsc.times = new int[] {1440, 2880};
			tsc.values = new double[] {5, 6};
			tsc.type = "Flow";
			tsc.units = "cms";
			return tsc;
		}
	};

	/** The application's file service on the local disk. */
	private final RmiFileManager _files = new RmiFileManager()
	{
		@Override
		public Identifier openFile(String caller, Identifier file)
		{
			return file;
		}

		@Override
		public Identifier newFile(String caller, Identifier file)
		{
			return null;
		}

		@Override
		public boolean fileExists(String path)
		{
			return new File(path).exists();
		}
	};

	@Test
	void restoresDssRecordsAndTextFile() throws Exception
	{
		Files.writeString(_dir.resolve("notes.txt"), "hello\nworld\n");
		// Each object opens with {=class and closes with }. FLD= names the next field, {[= gives
		// an array length and {COLLECT lists collection elements. The two SeasonalRecord entries
		// take IDs 4 and 5 and are referred to later by REF.
		Path data = Files.writeString(_dir.resolve("model.txt"), """
				AsciiSerializer=5
				{=hec.io.Sample
				FLD=_parts
				{=[Ljava.lang.Object;
				{[=6
				{=hec.model.PairedValues
				DSSPATH=/A/B/FLOW-STAGE///PV/
				DSSFILE=pd.dss
				}
				{=hec.model.PairedValuesExt
				DSSPATH=/A/B/FLOW-STAGE///PVX/
				DSSFILE=pd.dss
				}
				{=hec.model.SeasonalRecord
				DSSPATH=/A/B/FLOW//1DAY/SR/
				DSSFILE=ts.dss
				interpType=2

				ID=4
				start=1440
				end=4320
				}
				{=hec.io.TextFileReference
				FILEPATH=notes.txt
				}
				{=hec.model.SeasonalRecord

				ID=5
				}
				{=old.PairedValuesExt
				}
				}
				}
				FLD=_list
				{=java.util.ArrayList
				{COLLECT
				REF=4
				REF=5
				}
				}
				}
				""");
		HecAsciiDeserializer in = new HecAsciiDeserializer(Files.newBufferedReader(data));
		in.setWorkspacePath(_dir.toString());
		in.setDssFileManager(_dss);
		in.setFileManager(_files);
		// The last array element is stored as old.PairedValuesExt, and this mapping makes it load
		// as hec.model.PairedValuesExt.
		in.addClassMapping("old.PairedValuesExt", "hec.model.PairedValuesExt");
		Sample s = new Sample();
		assertTrue(in.deserializeObject(s));

		String ws = _dir + "/";
		// DSSFILE names are joined to the workspace path, and the SeasonalRecord request carries
		// its start and end as a time window. The second SeasonalRecord and the renamed entry have
		// no DSS path and cause no read.
		assertEquals(List.of(ws + "pd.dss:/A/B/FLOW-STAGE///PV/", ws + "pd.dss:/A/B/FLOW-STAGE///PVX/",
				ws + "ts.dss:/A/B/FLOW//1DAY/SR/ 01Jan1900 00:00 - 03Jan1900 00:00"), _dssReads);
		Object pv = s._parts[0];
		assertArrayEquals(new double[] {10, 20}, (double[]) get(pv, "_yOrdinates"));
		// From the stub's Flow, Stage and feet, the PairedValues gets parameter ids 0 and 1, unit
		// system 1, the first label and the datum 100.0.
		assertEquals(Arrays.asList(0, 1, 1, "low", 100.0), Arrays.asList(get(pv, "_paramXId"), get(pv, "_paramYId"),
				get(pv, "_unitSystem"), get(pv, "_curveLabel"), get(pv, "_datum")));
		Object pvx = s._parts[1];
		assertArrayEquals(new double[] {1, 2}, (double[]) get(pvx, "_xOrdinates"));
		assertArrayEquals(new double[][] {{10, 30}, {20, 40}}, (double[][]) get(pvx, "_yValues"));
		assertArrayEquals(new String[] {"low", "high"}, (String[]) get(pvx, "_curveLabels"));
		Object sr = s._parts[2];
		assertArrayEquals(new int[] {1440, 2880}, (int[]) get(sr, "_times"));
		assertArrayEquals(new double[] {5, 6}, (double[]) get(sr, "_values"));
		// interpType 2 comes from the text, while parameter id 0 and unit system 2 come from the
		// stub's type Flow and units cms.
		assertEquals(Arrays.asList(2, 0, 2), Arrays.asList(get(sr, "_interpolationType"), get(sr, "_parameterId"),
				get(sr, "_unitSystem")));
		assertEquals("hello\nworld\n", get(s._parts[3], "_text"));
		// records whose ID follows a blank line are found again by REF
		assertEquals(Arrays.asList(sr, s._parts[4]), s._list);
		// a renamed class stored without a DSS path is read field by field
		assertEquals(PairedValuesExt.class, s._parts[5].getClass());
	}
}
