/*
 * Fetches start-up content from the server and caches it for later display: a logo list, a pause
 * ad and a list of games for exit ads. loadAll sends the three requests one after another. Each
 * request is asynchronous, and its callback stores the reply in the cache directory, in
 * preferences or in static fields of Constants. It then starts a background task that downloads
 * the referenced images. The two downloader tasks differ only in how they name cached files, by
 * the last URL segment or by the URL's hash code, and both skip files already cached.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.bean.AdResponse;
import com.bridetra.platform.bean.BackAdInfo;
import com.bridetra.platform.bean.LogoInfo;
import com.bridetra.platform.bean.LogoResponse;
import com.bridetra.platform.network.DkRequestCallback;
import com.bridetra.platform.network.ManagerHolder;
import com.bridetra.platform.model.Response;
import com.bridetra.platform.request.ParamEncoder;
import com.bridetra.platform.ui.game.AppListResult;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.xml.sax.InputSource;

public final class ViewHelper {		
	/**
	 * Each call only sends its request and returns; results arrive later through each callback, so
	 * nothing is cached when this method returns.
	 */
	public static void loadAll(Context context) {
		loadLogo();
		loadAd();
		loadBackAds(context);
	}
	
	public static void loadLogo() {
		int oritiation = DKPlatformInternal.getInstance().getSettings().getOrient();
		String postData = ParamEncoder.getInstance().buildLogoParams(oritiation);
		ManagerHolder.getManager().sendRequest(Constants.DK_GET_LOGO_URL, 43, postData, new DkRequestCallback() {

			@Override
			public void onTaskUpdate(int taskState, Response result, int taskid) {
				// The cast relies on the manager delivering a LogoResponse for this request.
				LogoResponse resp = (LogoResponse) result;
				ArrayList<LogoInfo> logoInfoList = resp.getLogoList();
				List<String> imageUrls = null;
				// A missing or empty list leaves the previously cached logo file untouched and
				// downloads nothing.
				if(logoInfoList == null || logoInfoList.isEmpty())
					return;
				
				// The cache file is chosen by the orientation at reply time, so landscape and
				// portrait logo lists are kept in separate files.
				if(DKPlatformInternal.getInstance().isLandscape()) {
					PlatformUtil.saveObject(PlatformUtil.cacheDir, 
							PlatformUtil.logoLandscapeFileName, logoInfoList);
				} else {
					PlatformUtil.saveObject(PlatformUtil.cacheDir, 
							PlatformUtil.logoPortraitFileName, logoInfoList);
				}
				
				imageUrls = new ArrayList<String>();
				// Entries without a URL are skipped, so this list can be empty even when logos
				// arrived, and then no download task starts.
				for(int i = 0; i < logoInfoList.size(); i++) {
					String url = logoInfoList.get(i).getUrl();
					if(url != null) {
						imageUrls.add(url);
					}
				}
				
				if(imageUrls != null && !imageUrls.isEmpty()) {
					final String[] urls = imageUrls.toArray(new String[imageUrls.size()]);
					// ImageDownloadTask names each cached file after the last segment of its URL.
					new ImageDownloadTask().execute(urls);
				}
			}

			@Override
			public void onStateChanged(DownloadState oldState, int taskId) {
			}

			@Override
			public void onProgress(long length, long total, int taskId) {
			}

			@Override
			public void onError(int er, int erType, int id, String desc) {
				// Failures are only logged; the cached logo list stays as it was and no retry
				// follows.
				Log.i("StartView", "StartView======================");						
			}
			
		});
	}
	
	public static void loadAd() {
		String postData = ParamEncoder.getInstance().buildAdParams();
		ManagerHolder.getManager().sendRequest(Constants.DK_GET_AD_URL, 44, postData, new DkRequestCallback() {

			@Override
			public void onTaskUpdate(int taskState, Response result, int taskid) {
				AdResponse resp = (AdResponse) result;
				// The whole response is cached, even when it carries no image URL. The pause ad
				// page shows only when the reply carries an ad (an image URL).
				if (resp != null) {
					PlatformUtil.saveObject(PlatformUtil.cacheDir, 
							PlatformUtil.adInfoFileName, resp);
					PreferenceHelper.getInstance(DKPlatformInternal.getInstance().getContext())
							.putInt("ad_visibility", resp.getImageUrl() != null ? 1 : 0);
					if (resp.getImageUrl() != null) {
						// The image is cached under the last segment of its URL, the same naming
						// the logo images use.
						new ImageDownloadTask().execute(resp.getImageUrl());
					}

				}
			}

			@Override
			public void onStateChanged(DownloadState oldState, int taskId) {
			}

			@Override
			public void onProgress(long length, long total, int taskId) {
			}

			@Override
			public void onError(int er, int erType, int id, String desc) {
				// Only logged; the previously cached ad object and the ad_visibility preference
				// keep their old values.
				Log.i("error", "error" + desc);
			}
			
		});
	}
	
	public static void loadBackAds(final Context context) {
		String postData = ParamEncoder.getInstance().buildBackAdParams();
		ManagerHolder.getManager().sendRequest(Constants.DK_GET_BACK_AD_URL, 601, postData, new DkRequestCallback() {

			@Override
			public void onTaskUpdate(int taskState, Response result, int taskid) {
				AppListResult resp = (AppListResult) result;
				String strType = resp.getCode();
				// outsiders collects games already installed plus uninstalled ones beyond the
				// first ten; adInfos is the list that gets published.
				List<BackAdInfo> outsiders = new ArrayList<BackAdInfo>();
				List<BackAdInfo> adInfos = new ArrayList<BackAdInfo>();
				
				// 类型 2：挑选未安装的游戏
				if(resp != null && strType.equals("2")) {
					
					List<BackAdInfo> adInfoList = resp.getApps();
					if (adInfoList != null) {
						Set<String> appNames = PlatformUtil.getUserPackageNames(context);
						// 最多放入十个未安装的游戏，其余放入备选列表
						for (int i = 0; i < adInfoList.size(); i++) {
							// adInfos.size() <= 9 admits an entry only while fewer than ten are
							// chosen. With 12 uninstalled games, the first 10 are chosen and the
							// last 2 join the installed ones in outsiders, keeping list order.
							if (!appNames.contains(adInfoList.get(i).getPackageName()) 
									&& adInfos.size() <= 9) {
								adInfos.add(adInfoList.get(i));
							} else {
								outsiders.add(adInfoList.get(i));
							}
						}
					}		

					// 预先加载被选中游戏的图片
					prefetchImages(adInfos);
					
					// 选中的游戏只有一个或两个时，从备选列表中补足
					if(adInfos.size() == 1 && outsiders.size() > 2) {
						// Images were prefetched before this padding, so padded entries' images
						// are not fetched here. Example: 1 chosen with 4 outsiders gives 3
						// entries, but 1 chosen with exactly 2 outsiders stays at 1, because the
						// test is strictly greater than 2.
						adInfos.add(outsiders.get(0));
						adInfos.add(outsiders.get(1));
					} else if(adInfos.size() == 2 && outsiders.size() > 1) {
						// 2 chosen with at least 2 outsiders gives 3 entries; 0 chosen, or 3 or
						// more, are never padded.
						adInfos.add(outsiders.get(0));
					}
						
				// 类型 1：直接使用全部游戏
				} else if(resp != null && strType.equals("1")) {
					// Type 1 publishes the server list as it is, with no installed-package filter
					// and no ten-entry cap; prefetchImages needs this list to be non-null.
					adInfos = resp.getApps();
					prefetchImages(adInfos);
				}
				
				// Any code other than "1" or "2" leaves adInfos empty, so the published list is
				// cleared rather than kept.
				Constants.backAdList = adInfos;	
				
				if(!TextUtils.isEmpty(strType))
					Constants.exitAdType = Integer.parseInt(strType);
				Constants.hotGameUrl = resp.getMessage();
			}

			@Override
			public void onStateChanged(DownloadState oldState, int taskId) {
			}

			@Override
			public void onProgress(long length, long total, int taskId) {
			}

			@Override
			public void onError(int er, int erType, int id, String desc) {
				// Only logged; backAdList, exitAdType and hotGameUrl keep their previous values.
				Log.i("error", "error" + desc);
			}
			
		});
	}
	
	/**
	 * Gathers the non-null image URLs of the given entries and downloads them on one background
	 * task that names files by URL hash. Nothing starts when no entry has an image.
	 */
	public static void prefetchImages(List<BackAdInfo> adInfos) {
		List<String> imageUrls = null;
		imageUrls = new ArrayList<String>();
		for (int i = 0; i < adInfos.size(); i++) {
			String url = adInfos.get(i).getImageUrl(); 
			if (url != null) {
				imageUrls.add(url);
			}
		}
		
		if (imageUrls != null && !imageUrls.isEmpty()) {
			final String[] urls = imageUrls.toArray(new String[imageUrls.size()]);
			new HashImageDownloadTask().execute(urls);
		}
	}
	
	
	/**
	 * Downloads each URL in turn on the AsyncTask background thread. The only result is files in
	 * the cache directory, so the UI-thread hooks just call super.
	 */
	public static class HashImageDownloadTask extends AsyncTask<String, Void, Void> {

	    @Override
	    protected Void doInBackground(String... urls) {
	        if (urls != null && urls.length > 0) {
	            List<String> imageUrls = Arrays.asList(urls);
	            downloadImages(imageUrls);
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	    }

	    // 以网址的哈希值作为缓存文件名
	    private void downloadHashedImage(String url) {
	        if (url != null && url.startsWith("http://")) {
	            String fileName = null;
	            if (url != null) {
	            	// String.hashCode gives a decimal name, negative for some URLs. Two URLs with
	            	// the same hash share one file, and whichever is cached first stays, because
	            	// existing files are not fetched again.
	            	fileName = String.valueOf(url.hashCode());	            	
	            }
	            if (fileName != null) {
	                File imgFile = new File(PlatformUtil.cacheDir, fileName);
	                // An existing file counts as complete and is never refreshed.
	                if (!imgFile.exists()) {	
	                    try {
	                        // The whole body is buffered in memory in 1024-byte reads before
	                        // saving, so a read that fails midway writes no file.
	                        InputStream in = new InputSource(new URL(url).openStream()).getByteStream();
	                        byte[] buffer = new byte[1024];
	                        int bytesRead;
	                        ByteArrayOutputStream tempbaos = new ByteArrayOutputStream();
	                        while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
	                            tempbaos.write(buffer, 0, bytesRead);
	                        }
	                        byte[] buf = tempbaos.toByteArray();
	                        // An empty body saves nothing, so the next call for this URL tries
	                        // again.
	                        if (buf != null && buf.length > 0) {
	                        	PlatformUtil.saveBytes(PlatformUtil.cacheDir, fileName, buf);
	                        }
	                    } catch (Exception e) {
	                        // A failure skips only this URL; downloadImages goes on with the next
	                        // one.
	                        Log.i("GetImage===============", "Error:" + e.getMessage());
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }
	    }

	    private void downloadImages(List<String> imageUrls) {
	        if (imageUrls != null && !imageUrls.isEmpty()) {
	            for (int i = 0; i < imageUrls.size(); i++) {
	                String url = imageUrls.get(i);
	                if (url != null) {
	                	downloadHashedImage(url);
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Same download loop as HashImageDownloadTask, but the file is named after the last URL
	 * segment, so different paths ending in the same name share one cached file.
	 */
	public static class ImageDownloadTask extends AsyncTask<String, Void, Void> {

	    @Override
	    protected Void doInBackground(String... urls) {
	        if (urls != null && urls.length > 0) {
	            List<String> imageUrls = Arrays.asList(urls);
	            downloadImages(imageUrls);
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	    }

	    // 以网址最后一段作为缓存文件名
	    private void downloadImage(String url) {
	        if (url != null && url.startsWith("http://")) {
	            String fileName = url;
	            if (fileName != null) {
	                // Example: a URL ending in /img/logo.png is cached as logo.png.
	                int indexAt = fileName.lastIndexOf("/");
	                if (indexAt != -1) {
	                    fileName = fileName.substring(indexAt + 1);
	                }
	                if (fileName != null) {
	                    File imgFile = new File(PlatformUtil.cacheDir, fileName);
	                    if (!imgFile.exists()) {	
	                        try {
	                            InputStream in = new InputSource(new URL(url).openStream()).getByteStream();
	                            byte[] buffer = new byte[1024];
	                            int bytesRead;
	                            ByteArrayOutputStream tempbaos = new ByteArrayOutputStream();
	                            while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
	                                tempbaos.write(buffer, 0, bytesRead);
	                            }
	                            byte[] buf = tempbaos.toByteArray();
	                            if (buf != null && buf.length > 0) {
	                            	PlatformUtil.saveBytes(PlatformUtil.cacheDir, fileName, buf);
	                            }
	                        } catch (Exception e) {
	                            Log.i("GetImage===============", "Error:" + e.getMessage());
	                            e.printStackTrace();
	                        }
	                    }
	                }
	            }
	        }
	    }

	    private void downloadImages(List<String> imageUrls) {
	        if (imageUrls != null && !imageUrls.isEmpty()) {
	            for (int i = 0; i < imageUrls.size(); i++) {
	                String url = imageUrls.get(i);
	                if (url != null) {
	                	downloadImage(url);
	                }
	            }
	        }
	    }
	}
}
