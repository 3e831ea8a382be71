// Stand-in for the social API's share endpoints (common/share-invite/*): the invite page's share
// texts, picture and link, and the share reports; part of the local backend stand-in server.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * get-share-invite-url answers the invite info of the signed-in user (picture and page served
 * here); callback is the report of an invite the user shared: it counts as a successful invite,
 * and as one of the day's shares that grant more likes and say-hi (SocialEndpoints.shared).
 * State key: "share.invited" (user id → invites that succeeded), read back as success_invite_count.
 */
public class ShareEndpoints
{
	static final String PICTURE_PATH = "/share/invite.png";
	static final String PAGE_PATH = "/share/invite";

	public static void register(final BackendServer server)
	{
		server.on(PICTURE_PATH, req -> new BackendServer.Response(200, "image/png", picture()));
		server.on(PAGE_PATH, req -> BackendServer.Response.html("<html><body><h1>Join me</h1><p>Invite from " + req.param("uid") + "</p></body></html>"));
		for(String path : new String[]{"/", "/index.php", "/index.php/", "/indexdefault.php/"})
		{
			final BackendServer.Handler previous = server.handlerFor(path);
			server.on(path, req -> {
				String r = req.param("r");
				String api = r == null ? null : r.substring(r.indexOf('/') + 1);
				if(api == null || !api.startsWith("common/share-invite/"))
				{
					return previous != null ? previous.handle(req) : BackendServer.Response.status(404, "{\"code\":404}");
				}
				JSONObject p = SocialEndpoints.param(req);
				AccountEndpoints.User me = p == null ? null : AccountEndpoints.byToken(server, p.getString("user_id"), p.getString("access_token"));
				if(me == null)
				{
					return BackendServer.Response.json("{\"status\":401,\"code\":401,\"message\":\"token invalid\"}");
				}
				String uid = String.valueOf(me.userId);
				Object data;
				if(api.equals("common/share-invite/get-share-invite-url"))
				{
					JSONObject info = new JSONObject();
					info.put("share_title", "Join me on the camera");
					info.put("share_content", "Take photos and meet friends with me.");
					info.put("share_letters", "Join me on the camera: take photos and meet friends with me.");
					info.put("share_img", server.getBaseUrl() + PICTURE_PATH);
					info.put("invite_page_url", server.getBaseUrl() + PAGE_PATH + "?uid=" + uid);
					info.put("success_invite_count", SocialEndpoints.<Integer>map(server, "share.invited").getOrDefault(uid, 0));
					info.put("invite_explain_title", "How inviting works");
					info.put("invite_explain_content", "Share your invite link; each friend who joins counts for you.");
					data = info;
				}
				else
				{
					SocialEndpoints.<Integer>map(server, "share.invited").merge(uid, 1, Integer::sum);
					SocialEndpoints.shared(server, uid); // and grants more likes and say-hi today
					data = new JSONObject();
				}
				return BackendServer.Response.json("{\"status\":200,\"code\":0,\"message\":\"\",\"data\":" + JSON.toJSONString(data) + "}");
			});
		}
	}

	/** A plain 200x200 picture, one colour. */
	private static byte[] picture()
	{
		try
		{
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x2E7D32));
			g.fillRect(0, 0, 200, 200);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		catch(Exception e)
		{
			return new byte[0];
		}
	}
}
