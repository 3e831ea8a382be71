/*
 * Lazily builds one OSS client at a fixed endpoint with 180-second connection and socket timeouts.
 * The client is held in a static field, so every subclass instance shares it. Credentials come
 * from the subclass: the client's federation credential provider calls GetFederationToken whenever
 * the SDK asks for a token.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public abstract class AbsAliyunBase
{
	public static final String ALIYUN_ENDPOINT = "oss-cn-shenzhen.aliyuncs.com";// bucket的访问域名

	private static OSSClient ossClient = null;

	public synchronized OSSClient GetOSS(Context context)
	{
		if(ossClient == null)
		{
			ClientConfiguration configuration = new ClientConfiguration();
			configuration.setConnectionTimeout(180 * 1000);
			configuration.setSocketTimeout(180 * 1000);

			ossClient = new OSSClient(context.getApplicationContext(), ALIYUN_ENDPOINT, new OSSFederationCredentialProvider()
			{
				@Override
				public OSSFederationToken getFederationToken()
				{
					return GetFederationToken();
				}
			}, configuration);
		}

		return ossClient;
	}

	protected abstract OSSFederationToken GetFederationToken();
}
