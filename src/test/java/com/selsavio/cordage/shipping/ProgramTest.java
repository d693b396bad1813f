/*
 * Starts one ShipServiceMain per test class on a fresh temporary copy of the "example" folder,
 * together with a StandInServer whose URL replaces the key service and IP check URLs. All state is
 * static and shared by every test of a subclass, so commands run in one test change what the next
 * one sees. run() clears the captured output, runs one command and returns only that command's
 * text.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selsavio.cordage.config.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/**
 * Starts the program on a copy of the example library folder, with the stand-in server, and runs its commands.
 */
public abstract class ProgramTest {
	protected static File library;
	protected static StandInServer standIn;
	protected static ShipServiceMain main;
	protected static ByteArrayOutputStream output;

	@BeforeClass
	public static void start() throws Exception {
		library = Files.createTempDirectory("library").toFile();
		FileUtils.copyDirectory(new File("example"), library);
		standIn = new StandInServer(0);
		// The program has to exist before run() can send it the set commands below.
		startProgram();
		run("set key-service-url " + standIn.getUrl());
		run("set check-ip-url " + standIn.getUrl());
		// Orders from orders.csv are loaded once here, and subclasses count their own imports from
		// these.
		run("import Shop CSV " + new File(library, "orders.csv"));
	}

	protected static void startProgram() {
		output = new ByteArrayOutputStream();
		// Clears the Preferences singleton before building the new ShipServiceMain, so
		// startProgram() can be called again after quit(), as the restart tests do.
		Preferences.setInstance(null);
		// Auto-flush on the PrintStream keeps the buffer current when run() reads it right after
		// the command.
		main = new ShipServiceMain(library.getPath(), new PrintStream(output, true));
	}

	@AfterClass
	public static void stop() {
		main.quit();
		standIn.stop();
	}

	/**
	 * @return what the command printed
	 */
	protected static String run(String command) {
		// Without the reset, a command's result would include the output of every earlier command.
		output.reset();
		main.run(command);
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	protected static File file(String name) {
		return new File(library, name);
	}

	/**
	 * @return the text of the barcode on a label image
	 */
	protected static String barcode(File png) throws Exception {
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(png))));
		// TRY_HARDER lets ZXing spend more effort on label images than the plain decode calls used
		// elsewhere.
		return new MultiFormatReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}
}
