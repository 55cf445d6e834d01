package oracle.viz.iview.util;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import oracle.viz.iview.Topology;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;

public class ScreenUtil
{
	final static boolean debugC = false;
	final static int REDUCE_WIDTH = 0;
	final static int REDUCE_HEIGHT = 1;

	/**
	 * Centers a provided topology based on a given/calculated screen width and
	 * screen height. The calculation considers optimal topology image size
	 * (width, height) and, when fitting to zoom, reduces the image size.
	 * 
	 * @param top
	 * @param topologyImageWidth
	 * @param topologyImageHeight
	 * @param screenWidth
	 * @param screenHeight
	 * @param minZoomFactor
	 *            : is more a repel-zoomfactor but algorithm guarantees neither
	 *            horizontal nor the vertical imagesize falls below
	 *            imageSize*minZoomFactor
	 * @param fitToZoom
	 *            : returns an image that fits the viewport at the least zoom (
	 *            minZoomFactor)
	 * @return adjusted width,height dimensions of image
	 */
	public static Dimension centerTopologyInScreen(Topology top,
			int topologyImageWidth, int topologyImageHeight, int screenWidth,
			int screenHeight, double minZoomFactor, boolean fitToZoom)
	{
		TopologyDesc topD = top.getTopologyDesc();
		// A zero or negative floor would allow zooming down to nothing, so it is replaced with
		// 0.05.
		if (minZoomFactor <= 0)
		  minZoomFactor = 0.05;
		// adjust zoom factor based on screen size ...
		// calculate actual screen mapping
		int minWidthPadLeft = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_LEFT)).intValue();
		int minWidthPadRight = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_RIGHT)).intValue();
		int minHeightPadTop = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_TOP)).intValue();
		int minHeightPadBottom = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_BOTTOM)).intValue();
		Dimension topologyImageDim = new Dimension();
		topologyImageDim.width = topologyImageWidth;
		topologyImageDim.height = topologyImageHeight;
		Dimension t = new Dimension();
		t.width = topologyImageWidth;
		t.height = topologyImageHeight;
		double z1 = 0;
		double z2 = 0;
		// Shrinking happens only when fitting is asked for and the image is larger than the screen
		// in some direction.
		if (fitToZoom
				&& (topologyImageDim.width > screenWidth || topologyImageDim.height > screenHeight))
		{
			// zoom down ....
			// calculate zoom1: map topologyImageWidth <-> screenWidth
			// calculate zoom2: map topologyImageHeight <-> screenHeight
			// if (zoom 1 > zoom2) mapt onto zoom2 scale and reduce absolute
			// image width until reaching screenborder
			// else mapt onto zoom1 scale and reduce absolute image height
			// until reaching screenborder
			double realImageWidth = topologyImageDim.width - minWidthPadLeft
					- minWidthPadRight;
			double realImageHeight = topologyImageDim.height - minHeightPadTop
					- minHeightPadBottom;
			double realScreenWidth = screenWidth - minWidthPadLeft
					- minWidthPadRight;
			double realScreenHeight = screenHeight - minHeightPadTop
					- minHeightPadBottom;
			// calculate instances of z1 and z2
			z1 = realScreenWidth / realImageWidth;
			z2 = realScreenHeight / realImageHeight;
			double reZoom = 1;
			// The smaller ratio is the tighter fit; it is raised to the floor when the zoom it
			// gives drops under minZoomFactor, and the other ratio is raised by the same factor.
			if (z1 > z2)
			{
				if ((z2 * topD.getZoomFactor()) < minZoomFactor)
				{
					reZoom = minZoomFactor / (z2 * topD.getZoomFactor());
					z2 = minZoomFactor / topD.getZoomFactor();
					z1 = z1 * reZoom;
				}
			} else
			{
				if (z1 < minZoomFactor)
				{
					reZoom = minZoomFactor / (z1 * topD.getZoomFactor());
					z1 = minZoomFactor / topD.getZoomFactor();
					z2 = z2 * reZoom;
				}
			}
			// Fits by the tighter ratio and leaves the other side to reduceWidthOrHeight.
			if (z1 > z2)
			{
				t = reduceWidthOrHeight(top, minZoomFactor, z2, screenWidth,
						screenHeight, REDUCE_HEIGHT);
			} else
			{
				t = reduceWidthOrHeight(top, minZoomFactor, z1, screenWidth,
						screenHeight, REDUCE_WIDTH);
			}
		}
		// re render topology out of bounds of minimum size !!!
		if (fitToZoom == false)
			t = rerenderTopology(top);
		Dimension imageDim = new Dimension();
		imageDim.width = screenWidth;
		imageDim.height = screenHeight;
		// finally ensure margins width (items) and height (rows) present in a
		// readable/printable way ...
		// center width / height ...
		if (t.width < screenWidth)
		{
			int leftOverWidthPad = screenWidth - t.width;
			if (leftOverWidthPad > 0)
			{
				// Splits the spare space between both sides to centre; an odd remainder loses one
				// pixel, e.g. 101 spare gives 50 each side.
				minWidthPadLeft = minWidthPadLeft + leftOverWidthPad / 2;
				minWidthPadRight = minWidthPadRight + leftOverWidthPad / 2;
			}
			// Writes the margins back into the descriptor, so later calls on the same topology
			// start from these widened margins.
			topD
					.setAttribute(TopologyAttribute.MARGIN_LEFT, new Integer(
							minWidthPadLeft));
			topD.setAttribute(TopologyAttribute.MARGIN_RIGHT, new Integer(
					minWidthPadRight));
			imageDim.width = screenWidth;
		} else
			imageDim.width = t.width;
		if (t.height < screenHeight)
		{
			int leftOverHeightPad = screenHeight - t.height;
			if (leftOverHeightPad > 0)
			{
				minHeightPadTop = minHeightPadTop + leftOverHeightPad / 2;
				minHeightPadBottom = minHeightPadBottom + leftOverHeightPad / 2;
			}
			topD
					.setAttribute(TopologyAttribute.MARGIN_TOP, new Integer(
							minHeightPadTop));
			topD.setAttribute(TopologyAttribute.MARGIN_BOTTOM, new Integer(
					minHeightPadBottom));
			imageDim.height = screenHeight;
		} else
			imageDim.height = t.height;
		if (imageDim.width == 0 || imageDim.height == 0)
			System.err
					.println("iView WARNING: centerTopologyInScreen() returns ("
							+ imageDim.width
							+ ","
							+ imageDim.height
							+ ")\n"
							+ "params w, h: "
							+ topologyImageWidth
							+ " "
							+ topologyImageHeight
							+ " screen w, h: "
							+ screenWidth
							+ " "
							+ screenHeight
							+ " minZoom: "
							+ minZoomFactor
							+ " fitToZoom: " + fitToZoom);
		if (imageDim.width < screenWidth || imageDim.height < screenHeight)
			System.err
					.println("iView WARNING: centerTopologyInScreen() returns ("
							+ imageDim.width
							+ ","
							+ imageDim.height
							+ ")\n"
							+ "params w, h: "
							+ topologyImageWidth
							+ " "
							+ topologyImageHeight
							+ " screen w, h: "
							+ screenWidth
							+ " "
							+ screenHeight
							+ " minZoom: "
							+ minZoomFactor
							+ " fitToZoom: "
							+ fitToZoom
							+ " (t.width= "
							+ t.width + " t.height= " + t.height + ")");

		return new Dimension(imageDim.width, imageDim.height);
	}

	private static Dimension reduceWidthOrHeight(Topology top,
			double minZoomFactor, double computedZoomFactor, int screenWidth,
			int screenHeight, int widthOrHeight)
	{
		Dimension t = new Dimension();
		double newZoomFactor;
		TopologyDesc topD = top.getTopologyDesc();
		int minWidthPadLeft = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_LEFT)).intValue();
		int minWidthPadRight = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_RIGHT)).intValue();
		int minHeightPadTop = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_TOP)).intValue();
		int minHeightPadBottom = ((Integer) topD
				.getAttribute(TopologyAttribute.MARGIN_BOTTOM)).intValue();
		// init with computedZoom based on screen ...
		newZoomFactor = computedZoomFactor * topD.getZoomFactor();
		if (newZoomFactor <= minZoomFactor)
		{
			topD.setZoomFactor(minZoomFactor);
			t = rerenderTopology(top);
			return t;
		}
		topD.setZoomFactor(newZoomFactor);
		// Redrawing at the new zoom gives the real size, since the layout need not scale in
		// proportion to the zoom.
		t = rerenderTopology(top);
		double rFactor = 1;
		switch (widthOrHeight)
		{
			case REDUCE_WIDTH:
				rFactor = (((double) screenWidth - minWidthPadRight
						- minWidthPadLeft) / (t.width - minWidthPadRight - minWidthPadLeft));
				break;
			case REDUCE_HEIGHT:
				rFactor = (((double) screenHeight - minHeightPadTop - minHeightPadBottom) / (t.height
						- minHeightPadTop - minHeightPadBottom));
				break;
		}
		// When the content is still too big the ratio is applied squared, shrinking harder, e.g.
		// 0.9 becomes 0.81; when it fits it is applied once.
		if (rFactor < 1)
			newZoomFactor = topD.getZoomFactor() * rFactor * rFactor;
		else
			newZoomFactor = topD.getZoomFactor() * rFactor;
		if (newZoomFactor <= minZoomFactor)
		{
			topD.setZoomFactor(minZoomFactor);
			t = rerenderTopology(top);
			return t;
		}
		topD.setZoomFactor(newZoomFactor);
		t = rerenderTopology(top);
		if (topD.getZoomFactor() < minZoomFactor)
		{
			topD.setZoomFactor(minZoomFactor);
			t = rerenderTopology(top);
		}
		return t;
	}

	private static Dimension rerenderTopology(Topology top)
	{
		// Creates a 1x1 graphics context before redrawing; the result itself is thrown away.
		BufferedImage bi24 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		bi24.createGraphics();
		top.redraw();
		Dimension t = top.getOptimalImageSize();
		return t;
	}

	private static double reduceZoom(TopologyDesc topD, double zoomFactor)
	{
		zoomFactor = zoomFactor * topD.getZoomFactor();
		return zoomFactor;
	}

	private static double increaseZoom(double zoomFactor)
	{
		// grow by about 10%, plus a term that shrinks as the factor nears 1
		zoomFactor = zoomFactor * 1.1;
		// Near 1 the added term goes to zero, e.g. 0.5 becomes 0.55+0.07 = 0.62 while 1.0 becomes
		// 1.1-0.021 = about 1.08.
		zoomFactor = zoomFactor + 0.1 * (1 - zoomFactor * zoomFactor);
		return zoomFactor;
	}

	private static Dimension getProportion(int total, int f1, int f2)
	{
		// With both weights zero the total is split in halves, the odd unit on the second side,
		// avoiding a 0/0 division.
		if (f1 == 0 && f2 == 0)
			return new Dimension(total / 2, total - total / 2);
		double d1 = f1;
		double d2 = f2;
		double t = total;
		double d1_ret = (d1 / (d1 + d2)) * total;
		int r1 = (int) Math.round(d1_ret);
		// The second part is the total minus the rounded first, so both always add up exactly to
		// total.
		return new Dimension(r1, total - r1);
	}

	/**
	 * Centers a provided topology based on a given screen width and screen
	 * height. The calculation considers optimal topology image size (width,
	 * height)
	 * 
	 * @param topologyImageWidth
	 * @param topologyImageHeight
	 * @param screenWidth
	 * @param screenHeight
	 */
	public static Dimension centerTopologyInScreen(Topology top,
			int topologyImageWidth, int topologyImageHeight, int screenWidth,
			int screenHeight)
	{
		return centerTopologyInScreen(top, topologyImageWidth,
				topologyImageHeight, screenWidth, screenHeight,
		        0.05, false); 
	}

}
