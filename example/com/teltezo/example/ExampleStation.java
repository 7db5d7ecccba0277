/*
 * Assembles a station in memory and keeps it running until the process is stopped. main reads the
 * home folder, port and login from system properties and sets the homes. It then calls build for
 * the component tree and hands that tree to Sys.startStation. build fills a Services container
 * with the BCP server, a job service and a user service holding one user, and a Drivers folder
 * with one LonWorks network of three devices. device sets each device's program id, neuron id and
 * subnet/node address before the device is placed in the tree.
 */
package com.teltezo.example;

import java.io.File;
import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonDeviceFolder;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BNeuronId;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.datatypes.BSubnetNode;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFolder;
import javax.baja.util.BServiceContainer;

import com.teltezo.devices.BBcpEcpVavGfx;
import com.teltezo.devices.BBcpFP50020;
import com.teltezo.devices.BBcpVav101;
import com.teltezo.prot.BBcpServer;

/**
 * Does the host's part for a try of the module: boots a station holding the BCP service and a
 * LonWorks network with a few devices, and keeps it running.
 * <p>
 * Settings (system properties): bcs.port (the BCP port, 1930), bcs.home (the station folder,
 * example/station; the shared home is its "shared" folder), bcs.user and bcs.password (the
 * station user that the digest login knows, "plugin"/"plugin").
 */
public class ExampleStation {

	private static final Logger log = Logger.getLogger("bcs.example");

	/** Builds the station: services, then the LonWorks network and its devices. */
	public static BStation build(int port, String user, String password) {
		BStation station = new BStation();

		BServiceContainer services = new BServiceContainer();
		station.add("Services", services);
		BBcpServer server = new BBcpServer();
		server.setPort(port);
		services.add("BcpServer", server);
		services.add("JobService", new BJobService());
		BUserService users = new BUserService();
		BUser u = new BUser();
		u.setPassword(password);
		// The user's permissions are set from the BCP server type's type spec string.
		u.setPermissions(BBcpServer.TYPE.getTypeSpec());
		users.add(user, u);
		services.add("UserService", users);

		BFolder drivers = new BFolder();
		station.add("Drivers", drivers);
		BLonNetwork network = new BLonNetwork();
		drivers.add("LonNetwork", network);
		BLonDeviceFolder floor = new BLonDeviceFolder();
		network.add("Floor1", floor);
		// The three devices share subnet 1 but take node numbers 10, 11 and 12, so no two of them
		// have the same subnet/node address.
		floor.add("Vav101", device(new BBcpVav101(), "9000010A01040101", "04000000010A", 1, 10));
		floor.add("FP50020", device(new BBcpFP50020(), "9000010A02040101", "04000000010B", 1, 11));
		network.add("EcpVavGfx", device(new BBcpEcpVavGfx(), "9000B10C0A120401", "04000000010C", 1, 12));
		return station;
	}

	private static BLonDevice device(BLonDevice dev, String programId, String neuronId, int subnet, int node) {
		dev.getDeviceData().set(BDeviceData.programId, BProgramId.make(programId));
		dev.getDeviceData().set(BDeviceData.neuronId, BNeuronId.make(neuronId));
		dev.getDeviceData().set(BDeviceData.subnetNodeId, BSubnetNode.make(subnet, node));
		return dev;
	}

	public static void main(String[] args) throws Exception {
		File home = new File(System.getProperty("bcs.home", "example/station")).getAbsoluteFile();
		// The homes are set before build and startStation run, and the shared home is always the
		// "shared" folder under the station home.
		Sys.setHomes(home, new File(home, "shared"));
		// Integer.getInteger falls back to 1930 both when bcs.port is unset and when it does not
		// parse as an integer.
		int port = Integer.getInteger("bcs.port", 1930);
		BStation station = build(port, System.getProperty("bcs.user", "plugin"), System.getProperty("bcs.password", "plugin"));
		Sys.startStation(station, 5000);
		log.info("Station started in " + home + ", BCP port " + port);
		// The current thread joins itself and so never returns, which keeps main blocked and the
		// station running until the JVM is stopped.
		Thread.currentThread().join();
	}
}
