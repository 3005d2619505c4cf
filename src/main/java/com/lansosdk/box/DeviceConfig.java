/*
 * Reads /proc/cpuinfo once, in the constructor, and derives chip-family flags from the first line
 * containing "Hardware". Substring checks on that line set the Qualcomm and Kirin flags, and the
 * public force1080p, lowEndCpu and lowEndGpu values are combined from them. getInstance lazily
 * creates one shared instance. A read error is only logged and leaves every flag false and cpuName
 * empty.
 */
package com.lansosdk.box;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceConfig
{
	public boolean isSDM660 = false;    //检测是否为sdm660的cpu.
	public boolean isSDM710 = false;

	private static DeviceConfig instance;
	
	private boolean qualcomm = false;
	private boolean isSM8350 = false;

	private boolean isKirin = false;
	private boolean isKirin985 = false;
	/** Flagship chips (SM8350, Kirin985/990/9000): record and preview at 1080p. */
	public boolean force1080p = false;
	/** Mid-range Qualcomm chips (SDM660, SDM710). */
	public boolean lowEndCpu = false;
	/** Kirin810/820, whose GPU is slow at the heavier paths. */
	public boolean lowEndGpu = false;
	private String cpuName = "";
	private String hardwareLine = "";
	
	public DeviceConfig()
	{
		readCpuInfo();
	}
	
	public static DeviceConfig getInstance()
	{
		if (instance == null) {
			instance = new DeviceConfig();
		}
		return instance;
	}
	
	private void readCpuInfo()
	{
		try
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
		    String text;
		    // The break below stops the loop at the first Hardware line. A file with no such line
		    // leaves every flag at false.
		    while ((text = br.readLine()) != null)
		    {
		      if (text.contains("Hardware"))
		      {
		    	  this.hardwareLine = text;
		        this.isKirin = ((text.contains("Kirin810")) || (text.contains("Kirin820")));
		        this.isKirin985 = ((text.contains("Kirin985")) || (text.contains("Kirin990")) || (text.contains("Kirin9000")));
		        if (text.contains("Qualcomm"))
		        {
		          this.qualcomm = true;
		          this.isSDM660 = text.contains("SDM660");
		          this.isSDM710 = text.contains("SDM710");
		          this.isSM8350 = text.contains("SM8350");
		          // Takes the text four characters after the last "Inc". For example, "Hardware :
		          // Qualcomm Technologies, Inc SDM660" yields "SDM660", since the +4 skips "Inc"
		          // and the following space.
		          this.cpuName = text.substring(text.lastIndexOf("Inc") + 4);
		        }
		        else if (text.contains("vendor"))
		        {
		          this.cpuName = text.substring(text.lastIndexOf("vendor") + 6);
		        }
		        else {
		          this.cpuName = text.substring(text.length() - 8);
		        }
		        // Derived only inside this branch, so the public flags reflect the Hardware line
		        // alone.
		        this.force1080p = this.isSM8350 || this.isKirin985;
		        this.lowEndCpu = this.isSDM660 || this.isSDM710;
		        this.lowEndGpu = this.isKirin;
		        LSOLog.d("  LSOConsumeTime.cpuInfo  is :" + this.cpuName);
		        break;
		      }
		    }
		    br.close();
		  }
		catch (IOException e)
		{
			LSOLog.e("read  proc cpu info  error.");
		}
	}
}
