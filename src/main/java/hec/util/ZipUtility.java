/*
 * Extracts a zip archive to a directory and compresses or inflates byte arrays in memory.
 * extractZipFile walks the archive entries and, for each file entry, checks that the target path
 * stays inside the output directory, creates its parent directories and copies its bytes. Failures
 * become integer codes through handleFailedExtraction, which logs them. zip and unzip use a
 * Deflater or Inflater once per call and are synchronized on the class, so only one of the two
 * runs at a time.
 */
package hec.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import rma.util.logging.MarkingClassLogger;

public class ZipUtility {
	
	/**
   * Logger.
   */
  private static final MarkingClassLogger LOGGER = MarkingClassLogger.forMarkingClass(ZipUtility.class);

	/**
	 * Extracts a zip file to a output directory.
	 * @param zipFile Path to the zip file
	 * @param outputDirectory Path to the output directory
	 * @return 0 if successfully extracted all files,
	 *         -1 if the arguments are null or a zip format error occurred before any file was extracted,
	 *         -2 if an I/O error occurred before any file was extracted,
	 *         -3 if an error occurred after some files were extracted
	 */
	public static int extractZipFile(String zipFile, String outputDirectory) {

	  if (zipFile == null) {
	    LOGGER.atSevere().log("Problem extracting zip file: NULL zip file");
      return -1;
	  }
	  
	  if (outputDirectory == null) {
	    LOGGER.atSevere().log("Problem extracting zip file: NULL output directory");
	    return -1;
	  }
	  
	  // Set after the first file is written, so any later failure reports -3 instead of -1 or -2.
	  boolean partialSuccess = false;
	  
		// Stays -1 until the whole loop finishes; a ZipException keeps this value unless files
		// were already written.
		int retval = -1;
		File myZipFile = new File(zipFile);
		File myOutputDirectory = new File(outputDirectory);
		// Declared outside the try so the catch blocks can name the entry that was being
		// processed; it is null if opening the archive failed.
		ZipEntry entry = null;
		try (ZipFile archive = new ZipFile(myZipFile)) {
		  
			for (Enumeration<? extends ZipEntry> entries = archive.entries(); entries.hasMoreElements();) {
			  
				 entry = entries.nextElement();
				 // Directory entries are skipped because processFile creates every file's parent
				 // directories itself.
				 if (entry.isDirectory()) {
					 continue;
				 }
				 processFile(entry, myOutputDirectory, archive);
				 
				 partialSuccess = true;
			}
			
			retval = 0;
		} catch (ZipException exception) {
      // ZipException extends IOException, so it must be caught first to get -1 instead of -2. This
      // also covers the outside-directory check in checkInsideDirectory.
      retval = handleFailedExtraction(entry, partialSuccess, exception, retval);
		} catch (IOException exception) {
      retval = handleFailedExtraction(entry, partialSuccess, exception, -2);
		}
		
		return retval;

	}

  /**
   * Example: an IOException on the third file, after two files were written, logs that entry's
   * name and returns -3; the same error while opening the archive returns -2.
   */
  private static int handleFailedExtraction(ZipEntry entry, boolean partialSuccess, Exception exception, int retval) {
    String failedToExtract = "";
    if (entry != null) {
      failedToExtract = " Failed to extract " + entry.toString();
    }
    LOGGER.atSevere().log("Problem extracting zip file." + failedToExtract + ": " + exception.getMessage());
    
    if (partialSuccess) {
      retval = -3;
    }
    return retval;
  }

  private static void processFile(ZipEntry entry, File myOutputDirectory,
      ZipFile archive) throws IOException {
    File outFile = new File(myOutputDirectory, entry.toString());
    // The path check runs before anything is created on disk, so a rejected entry leaves no empty
    // file or directory behind.
    checkInsideDirectory(entry, myOutputDirectory, outFile);
    // parent directories must exist before the output stream is opened
    createOutputFile(entry, myOutputDirectory, outFile);
    try (FileOutputStream out = new FileOutputStream(outFile)) {
      try(InputStream in = archive.getInputStream(entry)) {
        writeToOutput(in, out);
      } 
    } 
  }

  private static void checkInsideDirectory(ZipEntry entry, File myOutputDirectory,
      File outFile) throws IOException {
    // Both paths are made canonical so that ".." segments and symbolic links are resolved before
    // the prefix test; Path.startsWith compares whole path elements, not characters.
    File base = new File(myOutputDirectory, "").getCanonicalFile();
    File target = outFile.getCanonicalFile();
    if (!target.toPath().startsWith(base.toPath())) {
      throw new ZipException("Entry is outside of the output directory: " + entry.toString());
    }
  }

  private static void writeToOutput(InputStream in, FileOutputStream out) throws IOException {
    // Copies in chunks of at most 1024 bytes, each sized from what the stream reports as
    // available.
    byte[] b = new byte[1024];
    while (in.available() > 0) {
      int length = Math.min(1024, in.available());
      int bytesRead = in.read(b, 0, length);
      out.write(b, 0, bytesRead);
    }
  }

  private static void createOutputFile(ZipEntry entry,
      File myOutputDirectory, File outFile) throws IOException {
    File parentFile = outFile.getParentFile();
    // Creates missing parent directories for entries nested in folders; createNewFile then makes
    // the empty target file before the stream opens it.
    parentFile.mkdirs();
    outFile.createNewFile();
  }

	/**
	 * Zip a byte array.
	 * This should only be used for small byte arrays in memory.
	 * @param unzipped the byte array to zip.
	 * @return The zipped byte array.
	 *         If the array being zipped is null or empty, will return 
	 *         the same byte array.
	 */
	public synchronized static byte[] zip(byte[] unzipped) {
		if ( unzipped == null || unzipped.length == 0 )
			return unzipped;
		byte[] byteArray;
		// BEST_SPEED favours speed over output size. The output buffer is the input's length, and
		// the loop drains the compressed bytes until the deflater reports it is finished.
		Deflater deflater = new Deflater(Deflater.BEST_SPEED);
		deflater.setInput(unzipped);
		deflater.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(unzipped.length);
		byteArray = new byte[unzipped.length];
		while (!deflater.finished()) {
			int count = deflater.deflate(byteArray);
			bos.write(byteArray, 0, count);
		}
		try {
			bos.close();
		} catch (IOException e) {
			// not critical
		}
		// end() frees the deflater's native memory; a new one is made on each call.
		deflater.end();
		return bos.toByteArray();
	}
	
	
	/**
	 * Unzip a byte array.
	 * This should only be used for small byte arrays in memory.
	 * @param zipped the byte array to unzip.
	 * @return If successful, the unzipped byte array.
	 *         If unsuccessful, null.
	 *         If the array being unzipped is null or empty, will return 
	 *         the same byte array.
	 */
	public synchronized static byte[] unzip(byte[] zipped) {
		if ( zipped == null || zipped.length == 0 )
			return zipped;
		Inflater inflater = new Inflater();
		inflater.setInput(zipped);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(zipped.length);
		// Inflates in 32768-byte chunks. Any exception from inflate, such as corrupt input, or a
		// stream cut short, which needs more input than there is, makes the method return null.
		byte[]buf = new byte[32768];
		while( !inflater.finished() ){
			try {
				int count = inflater.inflate(buf);
				if (count == 0 && inflater.needsInput())
					throw new DataFormatException("Zipped data ends early");
				bos.write(buf,0,count);
			} catch (Exception e) {
				inflater.end();
				return null;
			}
		}
		try {
			bos.close();
		} catch (Exception e) {
			return null;
		}
		inflater.end();
		return bos.toByteArray();
	}

}
