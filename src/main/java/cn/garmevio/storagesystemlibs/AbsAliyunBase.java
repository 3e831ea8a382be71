/*
 * Creates one Aliyun OSS client on the first request and returns that same client on every later
 * call, whatever context is passed. No credentials are stored here: whenever the client needs a
 * token, its provider calls the subclass's GetFederationToken.
 */
package cn.garmevio.storagesystemlibs;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public abstract class AbsAliyunBase
{
	public static final String ALIYUN_ENDPOINT = "oss-cn-shenzhen.aliyuncs.com";
	/**
	 * Static, so one client is shared by all subclasses and instances, and its provider stays
	 * bound to the instance that first created it.
	 */
	private static OSSClient ossClient;
	
	public synchronized OSSClient GetOSS(Context context)
	{
		if(ossClient == null)
		{
			ClientConfiguration conf = new ClientConfiguration();
			// 3 * 60000 ms is 180000 ms, which is three minutes.
			conf.setConnectionTimeout(3 * 60000); // 连接超时
			conf.setSocketTimeout(3 * 60000); // socket超时
			conf.setMaxErrorRetry(3); // 失败后最大重试次数
			
			ossClient = new OSSClient(context.getApplicationContext(), ALIYUN_ENDPOINT, new OSSFederationCredentialProvider()
			{
				@Override
				public OSSFederationToken getFederationToken()
				{
					return GetFederationToken();
				}
			}, conf);
		}
		
		return ossClient;
	}
	
	protected abstract OSSFederationToken GetFederationToken();
}
