/*
 * Turns JSON response bodies from the movie and coupon services into ResultData holders of bean
 * objects. There is one static method per response shape, and nothing is kept between calls. Each
 * method parses the string with org.json, copies fields into new beans, attaches them with
 * setArrayList (some also use setTotal or setArrayList2 to setArrayList4) and returns the holder.
 * Most methods return null for a null or empty string, but they handle parse errors differently:
 * some return null, others return the holder as far as it got. The one write to shared state is in
 * getSignShopCustomerInfo, which copies the customer id into BaseParamProvider.personID.
 */
package com.belrenor.movie.net;

import com.belrenor.android.net.BaseParamProvider;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.checkin.bean.CheckIn;
import com.belrenor.coupon.checkin.bean.CheckInList;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.bean.AllMark;
import com.belrenor.movie.bean.Cinema;
import com.belrenor.movie.bean.CinemaBean;
import com.belrenor.movie.bean.CinemaFavInfo;
import com.belrenor.movie.bean.Cinemas;
import com.belrenor.movie.bean.CommentMovie;
import com.belrenor.movie.bean.CommentMovieAll;
import com.belrenor.movie.bean.Detail;
import com.belrenor.movie.bean.Film;
import com.belrenor.movie.bean.FilmGroup;
import com.belrenor.movie.bean.FilmIllustration;
import com.belrenor.movie.bean.FilmPlanAll;
import com.belrenor.movie.bean.FilmPlanBean;
import com.belrenor.movie.bean.GroupItem;
import com.belrenor.movie.bean.KindsBean;
import com.belrenor.movie.bean.LikeUserInfo;
import com.belrenor.movie.bean.MarkBean;
import com.belrenor.movie.bean.Order;
import com.belrenor.movie.bean.Orders;
import com.belrenor.movie.bean.OrdersItem;
import com.belrenor.movie.bean.PayResponse;
import com.belrenor.movie.bean.Photos;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.bean.SignCommentComponent;
import com.belrenor.movie.bean.SignLikeComponent;
import com.belrenor.movie.bean.UserSignBean;
import com.belrenor.movie.common.ResultData;
import com.belrenor.protocol.json.Comment;
import com.belrenor.protocol.json.Coupon_YouHui;
import com.belrenor.protocol.json.Features;
import com.belrenor.protocol.json.LikeStatus;
import com.belrenor.protocol.json.Results_YouHui;
import com.belrenor.protocol.json.Shop_YouHui;
import com.belrenor.protocol.json.Ticket;
import com.belrenor.protocol.json.User;
import com.belrenor.protocol.json.UserSignShopCompoent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析
 */
public class ParseManger {

	/**
	 * Builds one SignLikeComponent that holds both the users who liked and the sign-in entries,
	 * inside a one-element list. The signin object, its total and datas, and every listed field of
	 * each entry are required. If any of them is missing or has the wrong type, the catch returns
	 * null. The like section is optional; without it the component's like list is never set.
	 */
	public static ResultData getCheckInList(String json) {
		if (null != json && !"".equals(json)) {
			// data stays null and is what the catch returns, so a parse failure reaches the caller
			// as null, the same as empty input. Most methods below use this same pattern.
			ResultData data = null;
			ResultData result = new ResultData();
			ArrayList<SignLikeComponent> listLikeCom = new ArrayList<SignLikeComponent>();
			SignLikeComponent signLikeComponent = new SignLikeComponent();
			try {
				JSONObject jsonobj = new JSONObject(json);
				
				// Each like entry needs both icon and id. One incomplete entry makes the whole
				// call return null, including the sign-in part that follows.
				if (jsonobj.has("like")) {
					JSONObject jsonObject = jsonobj.getJSONObject("like");
					JSONArray arrayLike = jsonObject.getJSONArray("datas");
					
					ArrayList<LikeUserInfo> listLike = new ArrayList<LikeUserInfo>();
					for (int i = 0; i < arrayLike.length(); i++) {
						JSONObject jsonUser = arrayLike.getJSONObject(i);
						LikeUserInfo likeUserInfo = new LikeUserInfo();
						likeUserInfo.setIcon(jsonUser.getString("icon"));
						likeUserInfo.setId(jsonUser.getString("id"));
						listLike.add(likeUserInfo);
					}
					signLikeComponent.setLikeList(listLike);
				} 
				
				JSONObject jsonObject = jsonobj.getJSONObject("signin");
				// total goes on the holder itself, not on the component, so callers read it from
				// the ResultData rather than from the list element.
				int total = jsonObject.getInt("total");
				result.setTotal(total);
				
				JSONArray array = jsonObject.getJSONArray("datas");
				if (array.toString().getBytes() != null) {

					ArrayList<CheckInList> listCheck = new ArrayList<CheckInList>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject objJson = (JSONObject) array.get(i);
						CheckInList entity = new CheckInList();
						entity.setId(objJson.getInt("id"));
						entity.setIcon(objJson.getString("icon"));
						entity.setUsername(objJson.getString("username"));
						entity.setCustomerid(objJson.getString("customerid"));
						entity.setCount(objJson.getInt("count"));
						entity.setAtime(objJson.getString("atime"));
						entity.setImage(objJson.getString("image"));
						entity.setContent(objJson.getString("content"));
						int like = objJson.getInt("like");
						entity.setLike(like);

						listCheck.add(entity);
					}
					
					// The component is added to the list only here, after both the like and
					// sign-in sections are read. A successful parse therefore returns exactly one
					// element carrying both lists.
					signLikeComponent.setCheckList(listCheck);
					listLikeCom.add(signLikeComponent);
					result.setArrayList(listLikeCom);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		} else {
			return null;
		}
	}
	
	
	
	/**
	 * Reads a check-in reply into a single CheckIn. head gives code, message and score; data gives
	 * count, score, totalscore and keys. Every one of these is optional, so valid JSON such as {}
	 * still yields one CheckIn with default values. The keys array is stored on the holder through
	 * setArrayList3, separate from the CheckIn list.
	 */
	public static ResultData getCheckInData(String json) {
		if (json != null && !"".equals(json)) {
		
			ResultData data = null;
			ResultData result = new ResultData();
			ArrayList<CheckIn> listSignComp = new ArrayList<CheckIn>();
			CheckIn signCom = new CheckIn();
			try {
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						signCom.setCode(jsonOHead.getInt("code"));
					}
					if (jsonOHead.has("message")) {
						signCom.setMessage(jsonOHead.getString("message"));
					}
					if (jsonOHead.has("score")) {
						signCom.setScore(jsonOHead.getInt("score"));
					}
				}
				if (jsonobj.has("data")) {
					JSONObject jsonOData = jsonobj.getJSONObject("data");
					if (jsonOData.has("count")) {
						signCom.setCount(jsonOData.getString("count"));
					}
					// When both head and data carry score, the data value is set second and wins.
					// For example, head score 5 and data score 10 leave the CheckIn with 10.
					if (jsonOData.has("score")) {
						signCom.setScore(jsonOData.getInt("score"));
					}
					if (jsonOData.has("totalscore")) {
						signCom.setTotalscore(jsonOData
								.getString("totalscore"));
					}
					if (jsonOData.has("keys")) {
						ArrayList<String> keysList = new ArrayList<String>();
						JSONArray array = jsonOData.getJSONArray("keys");
						for (int i = 0; i < array.length(); i++) {
							// The cast requires every key to be a JSON string. A numeric key makes
							// get return a number, the cast throws ClassCastException, and the
							// catch turns the whole result into null.
							String id = (String) array.get(i);
							keysList.add(id);
						}
						result.setArrayList3(keysList);
					}

				}
			
				// The CheckIn is added whether or not head or data were present, so a successful
				// parse always gives one element.
				listSignComp.add(signCom);
				result.setArrayList(listSignComp);

			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}
	/**
	 * 解析电影列表
	 * 
	 * @param json
	 */
	public static ResultData<Film> getFilmList(String json) {
		// total, datas and each film's id, name, len, img, simg, begin and type are required; one
		// missing field returns null for the whole list. price defaults to "", director and actor
		// default to "暂无", and score, days and the voucher kind (kindid, sellername, cinemanum)
		// stay unset when absent.
		if (null != json && !"".equals(json)) {
			ResultData<Film> data = null;
			ResultData<Film> result = new ResultData<Film>();
			ArrayList<Film> listNearBy = new ArrayList<Film>();
			try {
				JSONObject jsonobj = new JSONObject(json);
				int total = jsonobj.getInt("total");
				result.setTotal(total);
				JSONArray array = jsonobj.getJSONArray("datas");
				if (array.toString().getBytes() != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject objJson = (JSONObject) array.get(i);
						Film entity = new Film();
						entity.setFilmid(objJson.getString("id"));
						entity.setFilmName(objJson.getString("name"));
						if (objJson.has("price")) {
							entity.setPrice(objJson.getString("price"));
						} else {
							entity.setPrice("");
						}
						if (objJson.has("director")) {
							entity.setDirector(objJson.getString("director"));
						} else {
							entity.setDirector("暂无");
						}
						if (objJson.has("actor")) {
							entity.setImpersonator(objJson.getString("actor"));
						} else {
							entity.setImpersonator("暂无");
						}
						entity.setLength(objJson.getString("len"));
						entity.setImageUrl(objJson.getString("img"));
						entity.setDetailimage(objJson.getString("simg"));
						entity.setBegin(objJson.getString("begin"));
						if (objJson.has("score")) {
							entity.setScore(objJson.getString("score"));
						}
						if (objJson.has("days")) {
							entity.setRemainday(objJson.getString("days"));
						}
						entity.setFilmtype(objJson.getString("type"));
						// sellername and cinemanum use optString, so when kindid is present but
						// they are absent they become empty strings instead of aborting the parse.
						if (objJson.has("kindid")) {
							entity.setKindid(objJson.getString("kindid"));
							entity.setSellername(objJson.optString("sellername"));
							entity.setCinemanum(objJson.optString("cinemanum"));
						}
						listNearBy.add(entity);

					}
					// Films keep their order from datas. An empty datas array gives an empty list,
					// with the total still set.
					result.setArrayList(listNearBy);
				} else {
					return data;

				}

			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;

		}
		return null;

	}

	/**
	 * 解析影院列表
	 * 
	 * @param json
	 */
	public static ResultData<Cinema> getCinemaList(String json) {
		// Every cinema needs id, addr, name, dis, price and tel; only flag is optional. One
		// incomplete entry makes the whole call return null, discarding the cinemas already read.
		if (null != json && !"".equals(json)) {
			ResultData<Cinema> data = null;
			ResultData<Cinema> result = new ResultData<Cinema>();
			ArrayList<Cinema> listInfo = new ArrayList<Cinema>();
			try {
				JSONObject jsonCinema = new JSONObject(json);

				JSONArray array = jsonCinema.getJSONArray("datas");
				if (array.toString().getBytes().length != 0) {
					// total is read after datas has been fetched, so a response without datas
					// fails before total is looked at. total is required here, unlike in
					// getCinemasByFilmId.
					result.setTotal(jsonCinema.getInt("total"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject objJson = array.getJSONObject(i);
						Cinema cinema = new Cinema();
						cinema.setId(objJson.getString("id"));
						cinema.setAddress(objJson.getString("addr"));
						cinema.setCinemaname(objJson.getString("name"));
						if (objJson.has("flag")) {
							cinema.setFlag(objJson.getInt("flag"));
						}
						cinema.setDistance(objJson.getString("dis"));
						// price is read as a string here, while getCinemasByFilmId reads the same
						// key with getInt.
						cinema.setPrice(objJson.getString("price"));
						cinema.setTelephone(objJson.getString("tel"));
						listInfo.add(cinema);
					}
					result.setArrayList(listInfo);
				} else {
					return data;

				}
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}

	// #################根据电影请求影院列表（影院名字、电话、地址all、距离、价格、id）
	/**
	 * 根据电影请求影院列表（影院名字、电话、地址all、距离、价格、id）
	 * 
	 * @param json
	 */
	public static ResultData<CinemaBean> getCinemasByFilmId(String json) {
		// This is the lenient counterpart of getCinemaList: total, datas and every field are
		// optional, and a missing one leaves the bean's default. Without datas the holder still
		// gets an empty list rather than null. Only malformed JSON, or a value of the wrong type,
		// gives null.
		if (null != json && !"".equals(json)) {
			ResultData<CinemaBean> data = null;
			ResultData<CinemaBean> result = new ResultData<CinemaBean>();
			ArrayList<CinemaBean> listRequest = new ArrayList<CinemaBean>();
			try {
				JSONObject jsonobj = new JSONObject(json);

				if (jsonobj.has("total")) {
					int total = jsonobj.getInt("total");
					result.setTotal(total);
				}

				if (jsonobj.has("datas")) {
					JSONArray array = jsonobj.getJSONArray("datas");
					for (int i = 0; i < array.length(); i++) {
						JSONObject objJson = (JSONObject) array.get(i);
						CinemaBean entity = new CinemaBean();
						if (objJson.has("name")) {
							entity.setName(objJson.getString("name"));
						}
						if (objJson.has("dis")) {
							entity.setDis(objJson.getString("dis"));
						}
						if (objJson.has("tel")) {
							entity.setTel(objJson.getString("tel"));
						}
						if (objJson.has("price")) {
							// price is parsed as an int. A value getInt cannot convert aborts the
							// parse and returns null for the whole list.
							entity.setPrice(objJson.getInt("price"));
						}
						if (objJson.has("id")) {
							entity.setId(objJson.getString("id"));
						}
						if (objJson.has("addr")) {
							entity.setAddr(objJson.getString("addr"));
						}
						if (objJson.has("flag")) {
							entity.setFlag(objJson.getInt("flag"));
						}

						listRequest.add(entity);
					}
				}
				result.setArrayList(listRequest);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}

	/**
	 * 解析电影播放列表
	 * 
	 * @param json
	 */
	public static ResultData<FilmPlanAll> getFilmPlanList(String json) {
		// Collects every film's schedule into one FilmPlanAll, so the returned list has one
		// element when datas exists and is empty otherwise. All FilmPlanBean fields are optional.
		if (null != json && !"".equals(json)) {
			LogUtils.log("test", json);
			ResultData<FilmPlanAll> data = null;
			ResultData<FilmPlanAll> result = new ResultData<FilmPlanAll>();
			ArrayList<FilmPlanAll> listRequest = new ArrayList<FilmPlanAll>();
			try {
				JSONObject jsonobj = new JSONObject(json);
				FilmPlanAll filmAll;
				if (jsonobj.has("datas")) {
					JSONArray array = jsonobj.getJSONArray("datas");
					filmAll = new FilmPlanAll();
					ArrayList<FilmPlanBean> lists = new ArrayList<FilmPlanBean>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject objJson = (JSONObject) array.get(i);
						FilmPlanBean entity = new FilmPlanBean();
						if (objJson.has("name")) {
							entity.setName(objJson.getString("name"));
						}
						if (objJson.has("score")) {
							entity.setScore(objJson.getString("score"));
						}
						if (objJson.has("begin")) {
							entity.setBegin(objJson.getString("begin"));
						}
						if (objJson.has("length")) {
							entity.setLength(objJson.getString("length"));
						}
						if (objJson.has("img")) {
							entity.setImgUrl(objJson.getString("img"));
						}
						if (objJson.has("id")) {
							entity.setId(objJson.getString("id"));
						}
						// times maps the keys "1", "2" and "3" to arrays of show times. Each
						// present key is copied into the film's day hash under the same key; any
						// other key under times is ignored.
						if (objJson.has("times")) {
							JSONObject timesObject = objJson
									.getJSONObject("times");
							JSONArray nowdayTime;
							JSONArray day1;
							JSONArray day2;
							ArrayList<String> nowList;
							ArrayList<String> day1List;
							ArrayList<String> day2List;
							if (timesObject.has("1")) {
								nowdayTime = timesObject.getJSONArray("1");
								nowList = new ArrayList<String>();
								for (int j = 0; j < nowdayTime.length(); j++) {
									// toString turns each element into text, so a numeric time
									// such as 1930 is stored as "1930", while a string passes
									// through unchanged.
									nowList.add(nowdayTime.get(j).toString());
								}
								// The day hash returned by getDayHash is written in place. A day
								// missing from times gets no entry at all, not an empty list, so
								// readers must handle an absent key.
								entity.getDayHash().put("1", nowList);
							}

							if (timesObject.has("2")) {
								day1 = timesObject.getJSONArray("2");
								day1List = new ArrayList<String>();
								for (int j = 0; j < day1.length(); j++) {
									day1List.add(day1.get(j).toString());
								}
								entity.getDayHash().put("2", day1List);
							}

							if (timesObject.has("3")) {
								day2 = timesObject.getJSONArray("3");
								day2List = new ArrayList<String>();
								for (int j = 0; j < day2.length(); j++) {
									day2List.add(day2.get(j).toString());
								}
								entity.getDayHash().put("3", day2List);
							}
						}
						lists.add(entity);
					}
					filmAll.setFimArrayList(lists);
					listRequest.add(filmAll);
				}

				result.setArrayList(listRequest);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}

	// ####################根据fimnid获取photos宣传照片能改
	/**
	 * 解析根据fimnid获取photos宣传照片能改
	 * 
	 * @param json
	 */
	public static ResultData getFilmDetail(String json) {
		// Builds one Detail holding the film id and intro plus its photo list. data and photos
		// must both be objects, and photos must have pre, total and datas. id and intro are
		// optional.
		if (null != json && !"".equals(json)) {
			ResultData data = null;
			ResultData<Detail> result = new ResultData<Detail>();
			ArrayList<Detail> listPhoto = new ArrayList<Detail>();
			try {
				JSONObject jsonobj = new JSONObject(json);
				JSONObject data1 = jsonobj.getJSONObject("data");
				Detail detail = new Detail();
				if (data1.has("id")) {
					detail.setFilmid(data1.getString("id"));
				}
				if (data1.has("intro")) {
					detail.setFilmintro(data1.getString("intro"));
				}

				JSONObject jsonPhotos = jsonobj.getJSONObject("photos");
				// pre and total are stored as sent. The photo URLs below are kept as given and not
				// joined with pre here.
				detail.setPreUrl(jsonPhotos.getString("pre"));
				detail.setTotal(jsonPhotos.getInt("total"));
				JSONArray photos = jsonPhotos.getJSONArray("datas");

				ArrayList<Photos> mListPhotos = new ArrayList<Photos>();
				for (int i = 0; i < photos.length(); i++) {
					Photos photosBean = new Photos();
					// Each photo entry is itself a JSON array: element 0 goes to setsPicUrl and
					// element 1 to setbPicUrl. An entry that is not an array, or has fewer than
					// two elements, makes the whole call return null.
					JSONArray objJson = photos.getJSONArray(i);
					String sPicUrl = objJson.getString(0);
					String bPicUrl = objJson.getString(1);
					photosBean.setsPicUrl(sPicUrl);
					photosBean.setbPicUrl(bPicUrl);
					mListPhotos.add(photosBean);
				}
				detail.setArrayList(mListPhotos);
				listPhoto.add(detail);
				result.setArrayList(listPhoto);

			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;

	}

	// ###########################获取评论列表
	/**
	 * 解析评论列表
	 * 
	 * @param json
	 */
	public static ResultData getCommentList(String json) {
		// Wraps all comments in one CommentMovieAll, writing its total and commentList fields
		// directly. datas is required; total and each comment's name, time, content and score are
		// optional.
		if (null != json && !"".equals(json)) {
			ResultData data = null;
			ResultData<CommentMovieAll> result = new ResultData<CommentMovieAll>();
			ArrayList<CommentMovieAll> com_movieallList = new ArrayList<CommentMovieAll>();

			try {
				JSONObject jsonobj = new JSONObject(json);
				CommentMovieAll comment_movie_all = new CommentMovieAll();
				if (jsonobj.has("total")) {
					int total = jsonobj.getInt("total");
					comment_movie_all.total = total;
				}
				JSONArray datas = jsonobj.getJSONArray("datas");
				for (int i = 0; i < datas.length(); i++) {
					JSONObject objJson = (JSONObject) datas.get(i);
					CommentMovie entity = new CommentMovie();
					if (objJson.has("name")) {
						entity.setFeedname(objJson.getString("name"));
					}
					if (objJson.has("time")) {
						entity.setFeedtime(objJson.getString("time"));
					}
					if (objJson.has("content")) {
						entity.setContent(objJson.getString("content"));
					}
					if (objJson.has("score")) {
						entity.setScore(objJson.getString("score"));
					}
					// Comments are appended to the commentList of the CommentMovieAll, in datas
					// order. score is kept as a string.
					comment_movie_all.commentList.add(entity);
				}
				com_movieallList.add(comment_movie_all);
				result.setArrayList(com_movieallList);

			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;

	}

	/**
	 * 订单信息
	 */
	public static ResultData getOrder(String json) {
		// Reads an order confirmation. head must hold code and message; data must hold quantity,
		// mobile, price, name, amount, orderno and id. Unlike most methods here, a failure returns
		// the holder rather than null.
		if (null != json && !"".equals(json)) {
			LogUtils.log("test", "order=" + json);
			ResultData<Order> result = new ResultData<Order>();
			ArrayList<Order> listInfo = new ArrayList<Order>();
			try {
				Order order = new Order();

				JSONObject parseOrderObj = new JSONObject(json);
				JSONObject head = parseOrderObj.getJSONObject("head");
				int code = head.getInt("code");
				order.setCode(code);
				String message = head.getString("message");
				order.setMessage(message);

				JSONObject data1 = parseOrderObj.getJSONObject("data");
				int quanlity = data1.getInt("quantity");
				order.setQuality(quanlity);
				String mobile = data1.getString("mobile");
				order.setMobile(mobile);
				int price = data1.getInt("price");
				order.setPrice(price);
				String name = data1.getString("name");
				order.setName(name);
				int amount = data1.getInt("amount");
				order.setAmount(amount);
				String orderno = data1.getString("orderno");
				order.setOrderno(orderno);
				String id = data1.getString("id");
				order.setId(id);
				// The order is attached only after every field is read. On failure the returned
				// holder therefore has no order list set, so a non-null result does not prove the
				// order was parsed.
				listInfo.add(order);
				result.setArrayList(listInfo);

			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			return result;
		}
		return null;
	}

	/**
	 * 返回交易标识
	 * 
	 * @param json
	 */
	public static ResultData getPayResult(String json) {
		// Builds one PayResponse from the pay reply. head and its message are optional; data with
		// orderinfo and id is required for those two fields to be filled.
		if (null != json && !"".equals(json)) {
			LogUtils.log("test", json);
			ResultData<PayResponse> result = new ResultData<PayResponse>();
			ArrayList<PayResponse> mListPayResponse = new ArrayList<PayResponse>();
			PayResponse response = null;
			try {
				// The PayResponse is created before the JSON is parsed, so even a failed parse
				// leaves an object for the list below, holding whatever message, orderInfo and id
				// were read before the error.
				response = new PayResponse();
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("message")) {
						response.setMessage(jsonOHead.getString("message"));
					}
				}

				JSONObject jsonObject = jsonobj.getJSONObject("data");
				String orderInfo = jsonObject.getString("orderinfo");
				String id = jsonObject.getString("id");
				response.setOrderInfo(orderInfo);
				LogUtils.log("test", "orderinfo=="+ response.getOrderInfo());
				response.setId(id);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// These lines run after the catch, so for non-empty input the holder carries one
			// PayResponse even after a parse failure; callers must check its fields.
			mListPayResponse.add(response);
			result.setArrayList(mListPayResponse);
			return result;
		}
		return null;
	}

	// #############电影购买请求--收藏，分享等状态
	/**
	 * 电影购买请求--收藏，分享等状态
	 * 
	 * @param json
	 */
	public static ResultData getRequestState(String json) {
		// Reads only the head block into one RequestState: code, message and score, each optional.
		// A body without head still yields one RequestState with default values; only malformed
		// JSON or a wrongly typed field gives null.
		if (null != json && !"".equals(json)) {
			LogUtils.log("test", json);
			ResultData data = null;
			ResultData<RequestState> result = new ResultData<RequestState>();
			ArrayList<RequestState> listState = new ArrayList<RequestState>();
			try {
				RequestState state = new RequestState();
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						int code = jsonOHead.getInt("code");
						state.setCode(code);
					}
					if (jsonOHead.has("message")) {
						String message = jsonOHead.getString("message");
						state.setMessage(message);
					}
					if (jsonOHead.has("score")) {
						int score = jsonOHead.getInt("score");
						state.setScore(score);
					}

				}
				listState.add(state);
				result.setArrayList(listState);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}
	
	
	/**
	 * Parses head the same way as getRequestState, then reads a money value into the same
	 * RequestState.
	 */
	public static ResultData getMoney(String json) {
		if (null != json && !"".equals(json)) {
			LogUtils.log("test", json);
			ResultData data = null;
			ResultData<RequestState> result = new ResultData<RequestState>();
			ArrayList<RequestState> listState = new ArrayList<RequestState>();
			try {
				RequestState state = new RequestState();
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						int code = jsonOHead.getInt("code");
						state.setCode(code);
					}
					if (jsonOHead.has("message")) {
						String message = jsonOHead.getString("message");
						state.setMessage(message);
					}
					if (jsonOHead.has("score")) {
						int score = jsonOHead.getInt("score");
						state.setScore(score);
					}

				}
				// money sits beside head at the top level, not inside it. It is read as an int,
				// and a value that cannot convert makes the call return null.
				if(jsonobj.has("money")){
					int money = jsonobj.getInt("money");
					state.setMoney(money);
				}
				listState.add(state);
				result.setArrayList(listState);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}

	// #################解析订单列表
	/**
	 * 解析订单列表
	 * 
	 * @param json
	 */
	public static ResultData<Orders> getOrderList(String json) {
		// Collects all order rows into one Orders, writing its total and list fields directly.
		// datas is required; total and every row field are optional.
		if (null != json && !"".equals(json)) {
			ResultData<Orders> data = null;
			ResultData<Orders> result = new ResultData<Orders>();
			ArrayList<Orders> listOrder = new ArrayList<Orders>();
			try {
				JSONObject jsonobj = new JSONObject(json);
				Orders orders = new Orders();
				// datas is fetched before total is checked, so a body without datas returns null
				// even if total is present.
				JSONArray array = jsonobj.getJSONArray("datas");
				if (jsonobj.has("total")) {
					int total = jsonobj.getInt("total");
					orders.total = total;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject objJson = (JSONObject) array.get(i);
					OrdersItem item = new OrdersItem();
					// amount, price and quantity are read as ints, while status, kindid, type and
					// the rest are read as strings. A mismatched type in any row discards the
					// whole list.
					if (objJson.has("amount")) {
						int amount = objJson.getInt("amount");
						item.setAmount(amount);
					}
					if (objJson.has("id")) {
						String id = objJson.getString("id");
						item.setId(id);
					}
					if (objJson.has("orderno")) {
						String orderno = objJson.getString("orderno");
						item.setOrderno(orderno);
					}
					if (objJson.has("productname")) {
						String productname = objJson.getString("productname");
						item.setProductname(productname);
					}
					if (objJson.has("starttime")) {
						String starttime = objJson.getString("starttime");
						item.setStarttime(starttime);
					}
					if (objJson.has("mobile")) {
						String mobile = objJson.getString("mobile");
						item.setMobile(mobile);
					}
					if (objJson.has("price")) {
						int price = objJson.getInt("price");
						item.setPrice(price);
					}
					if (objJson.has("quantity")) {
						int quantity = objJson.getInt("quantity");
						item.setQuantity(quantity);
					}
					if (objJson.has("status")) {
						String status = objJson.getString("status");
						item.setStatus(status);
					}
					if (objJson.has("filmname")) {
						String filmname = objJson.getString("filmname");
						item.setFilmname(filmname);
					}
					if (objJson.has("cinemaname")) {
						String cinemaname = objJson.getString("cinemaname");
						item.setCinemaname(cinemaname);
					}
					if (objJson.has("cinemanum")) {
						String cinemanum = objJson.getString("cinemanum");
						item.setCinemanum(cinemanum);
					}
					if (objJson.has("kindid")) {
						String kindid = objJson.getString("kindid");
						item.setKindid(kindid);
					}
					if (objJson.has("type")) {
						String type = objJson.getString("type");
						item.setType(type);
					}
					// Rows are appended to the list of the Orders in datas order.
					orders.list.add(item);
				}
				listOrder.add(orders);
				result.setArrayList(listOrder);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}

	// #####################删除取消支付
	/**
	 * 删除取消支付
	 * 
	 * @param json
	 */
	public static ResultData getCancellPayState(String json) {
		// Reads head.code and head.message into one RequestState; both are optional. A parse
		// failure is printed and the holder is still returned, but without a list, because the add
		// below comes after every read.
		if (json != null && !"".equals(json)) {
			ResultData<RequestState> result = new ResultData<RequestState>();
			ArrayList<RequestState> listState = new ArrayList<RequestState>();
			try {
				RequestState state = new RequestState();
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						int code = jsonOHead.getInt("code");
						state.setCode(code);
					}
					if (jsonOHead.has("message")) {
						String message = jsonOHead.getString("message");
						state.setMessage(message);
					}
				}
				listState.add(state);
				result.setArrayList(listState);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		return null;
	}

	/**
	 * 依照品牌id，得到全部的电影院
	 * 
	 * @param json
	 */
	public static ResultData getCinemasByKind(String json) {
		// Maps each datas entry to a Cinemas bean. All seven fields are required, and one missing
		// field returns null for the whole call.
		if (null != json && !"".equals(json)) {
			ResultData data = null;
			ResultData<Cinemas> result = new ResultData<Cinemas>();
			ArrayList<Cinemas> lists = new ArrayList<Cinemas>();
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray array = jsonObject.getJSONArray("datas");
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = (JSONObject) array.get(i);
					Cinemas cinemas = new Cinemas();
					cinemas.setCinemaname(j.getString("cinemaname"));
					cinemas.setTelephone(j.getString("telephone"));
					cinemas.setAddress(j.getString("address"));
					cinemas.setKindid(j.getString("kindid"));
					// The key here is camelCase cinemaId, while the other cinema parsers read the
					// id from a key named id.
					cinemas.setCinemaId(j.getString("cinemaId"));
					cinemas.setLat(j.getString("lat"));
					cinemas.setLng(j.getString("lng"));
					lists.add(cinemas);
				}
				result.setArrayList(lists);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}
	
	
	/**
	 * 解析详情中的签到人列表，平均分，评论列表
	 * 
	 * @param json
	 */
	public static ResultData getSign_Comment(String json) {
		// Fills one SignCommentComponent from up to three sections. icons gives the sign-in users
		// and their total; comment gives the average star, the comment total and only the first
		// comment; shopinfo gives four counters. Each section is optional, but the four shopinfo
		// fields are required once shopinfo is present.
		if (json != null && !"".equals(json)) {
			LogUtils.log("test", "sign_comment=" + json);
			ResultData data = null;
			ResultData<SignCommentComponent> result = new ResultData<SignCommentComponent>();
			ArrayList<SignCommentComponent> listSignComp = new ArrayList<SignCommentComponent>();
			SignCommentComponent signcommentCom = new SignCommentComponent();
			try {
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("icons")) {
					JSONObject jsonOIcons = jsonobj.getJSONObject("icons");
					if (jsonOIcons.has("total")) {
						signcommentCom.setSingTol(jsonOIcons.getInt("total"));
					}
					if (jsonOIcons.has("datas")) {
						JSONArray dataArrays = jsonOIcons.getJSONArray("datas");
						// An empty datas array replaces the sign list with null, and so does a
						// missing icons section below. If icons is present without a datas key,
						// the list is left as the component already holds it.
						if (dataArrays.length() <= 0) {
							signcommentCom.setSignList(null);
						}
						for (int i = 0; i < dataArrays.length(); i++) {
							JSONObject dataObject = dataArrays.getJSONObject(i);
							if (dataObject.has("icon")) {
								// Icons are added to the list returned by getSignList, so the
								// component's list is filled in place. Entries without an icon key
								// are skipped.
								signcommentCom.getSignList().add(
										new UserSignBean(dataObject
												.getString("icon")));
							}
						}

					}
				} else {
					signcommentCom.setSignList(null);
				}

				if (jsonobj.has("comment")) {
					JSONObject commentObj = jsonobj.getJSONObject("comment");
					if (commentObj.has("star")) {
						signcommentCom.setAvgStar(commentObj.getInt("star"));
					}
					if (commentObj.has("total")) {
						signcommentCom
								.setCommentTol(commentObj.getInt("total"));
					}
					JSONObject commentdetailObj;
					if (commentObj.has("datas")) {
						JSONArray datasArrays = commentObj
								.getJSONArray("datas");
						if (datasArrays.length() > 0) {
							// Only the first comment is kept. For example, three entries in datas
							// give the fields of datas[0] alone.
							commentdetailObj = datasArrays.getJSONObject(0);
							if (commentdetailObj.has("content")) {
								// Fields are written onto the Comment returned by getComment,
								// changing the component's comment in place.
								signcommentCom.getComment().content = commentdetailObj
										.getString("content");
							}
							if (commentdetailObj.has("star")) {
								signcommentCom.getComment().starNum = commentdetailObj
										.getInt("star");
							}
							if (commentdetailObj.has("date")) {
								signcommentCom.getComment().date = commentdetailObj
										.getString("date");

							}
							if (commentdetailObj.has("name")) {
								signcommentCom.getComment().name = commentdetailObj
										.getString("name");
							}
							if (commentdetailObj.has("id")) {
								signcommentCom.getComment().id = commentdetailObj
										.getString("id");
							}
						}
					} else {
						// Without datas the comment is set to null. An empty datas array instead
						// leaves the existing comment untouched, with nothing copied.
						signcommentCom.setComment((Comment) null);
					}

					// shopinfo is looked up only inside the comment branch, so a response without
					// comment leaves like, nolike, save and savenum unset even when shopinfo is
					// present. The flag key feeds setNolike.
					if (jsonobj.has("shopinfo")) {
						JSONObject shopinfo = jsonobj
								.getJSONObject("shopinfo");
						signcommentCom.setLike(shopinfo.getInt("like"));
						signcommentCom.setNolike(shopinfo.getInt("flag"));
						signcommentCom.setSave(shopinfo.getInt("save"));
						signcommentCom.setSavenum(shopinfo.getInt("savenum"));
					}

				}

				listSignComp.add(signcommentCom);
				result.setArrayList(listSignComp);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}

	/**
	 * 通过影院id获得他人签到人的签到说明 点通用户信息 进入商铺
	 * 
	 * @param json
	 */
	public static ResultData getSignShopCustomerInfo(String json) {
		// Fills one UserSignShopCompoent with the head state, the sign and like counts and the
		// customer profile. The component is attached to the holder before parsing, so on failure
		// the caller still gets it, holding whatever was read before the error.
		if (json != null && !"".equals(json)) {
			LogUtils.log("test", json);
			ResultData<UserSignShopCompoent> result = new ResultData<UserSignShopCompoent>();
			ArrayList<UserSignShopCompoent> listSignShopComp = new ArrayList<UserSignShopCompoent>();
			UserSignShopCompoent signUser = new UserSignShopCompoent();
			listSignShopComp.add(signUser);
			result.setArrayList(listSignShopComp);
			try {
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						// The component's RequestState, from getRequestState, is written in place.
						signUser.getRequestState().setCode(
								jsonOHead.getInt("code"));
					}
					if (jsonOHead.has("message")) {
						signUser.getRequestState().setMessage(
								jsonOHead.getString("message"));
					}
				}

				if (jsonobj.has("sign")) {
					signUser.setSignNumber(jsonobj.getInt("sign"));
				}

				if (jsonobj.has("like")) {
					signUser.setLikeNumber(jsonobj.getInt("like"));
				}

				if (jsonobj.has("customer")) {
					// A new User is built and attached only after all of its fields are read. A
					// failure inside customer therefore leaves the component without a user, even
					// if earlier fields were parsed.
					User user = new User();
					JSONObject customerObj = jsonobj.getJSONObject("customer");
					if (customerObj.has("email")) {
						user.email = customerObj.getString("email");
					}

					if (customerObj.has("mobile")) {
						user.mobile = customerObj.getString("mobile");
					}

					if (customerObj.has("score")) {
						// The score key goes to user.mark. All customer fields are optional.
						user.mark = customerObj.getInt("score");
					}

					if (customerObj.has("child")) {
						user.child = customerObj.getString("child");
					}

					if (customerObj.has("parent")) {
						user.parent = customerObj.getString("parent");
					}

					if (customerObj.has("customername")) {
						user.customername = customerObj
								.getString("customername");
					}

					if (customerObj.has("profile")) {
						user.profile = customerObj.getString("profile");
					}

					if (customerObj.has("weibo")) {
						user.weibo = customerObj.getString("weibo");
					}

					if (customerObj.has("cityname")) {
						user.cityname = customerObj.getString("cityname");
					}

					if (customerObj.has("id")) {
						user.id = customerObj.getString("id");
						// Besides filling user.id, this stores the id in the static
						// BaseParamProvider.personID. Parsing this reply therefore changes that
						// shared value for later code, and a customer without an id leaves the
						// previous value in place.
						BaseParamProvider.personID = user.id;
					}

					if (customerObj.has("level")) {
						user.level = customerObj.getString("level");
					}

					if (customerObj.has("levelname")) {
						user.levelName = customerObj.getString("levelname");
					}

					if (customerObj.has("levelrate")) {
						user.levelrate = customerObj.getDouble("levelrate");
					}

					if (customerObj.has("leaf")) {
						JSONArray jsonArray = customerObj.getJSONArray("leaf");
						ArrayList<Integer> leafList = new ArrayList<Integer>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each leaf element is converted through its text, so 3 and "3" both
							// give 3. An element such as "3.5", 3.0 or "x" throws
							// NumberFormatException, and the user is not attached.
							leafList.add(Integer.parseInt(jsonArray.get(i)
									.toString()));
						}
						user.arrayList = leafList;
					}

					signUser.setUser(user);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Builds one CinemaFavInfo from the head state and two numbered sections: "1" becomes
	 * KindsBean entries and "2" becomes GroupItem entries. The info is attached before parsing, so
	 * a failure returns it with the entries read so far instead of null.
	 */
	public static ResultData getCinemaFavInfo(String json) {
		if (json != null && !"".equals(json)) {
			ResultData<CinemaFavInfo> result = new ResultData<CinemaFavInfo>();
			ArrayList<CinemaFavInfo> listCinemaFavInfo = new ArrayList<CinemaFavInfo>();
			CinemaFavInfo cinemaFavInfo = new CinemaFavInfo(
					new ArrayList<KindsBean>(), new ArrayList<GroupItem>(),
					new RequestState());
			// Attaching the info before the try is what lets the early returns in the catch still
			// hand back a usable holder.
			listCinemaFavInfo.add(cinemaFavInfo);
			result.setArrayList(listCinemaFavInfo);
			try {
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						cinemaFavInfo.getRequestState().setCode(
								jsonOHead.getInt("code"));
					}
					if (jsonOHead.has("message")) {
						cinemaFavInfo.getRequestState().setMessage(
								jsonOHead.getString("message"));
					}
				}

				if (jsonobj.has("1")) {
					// The cast needs "1" to be a JSON object. Any other type throws
					// ClassCastException, which the catch handles by returning the info as filled
					// so far.
					JSONObject ObjectTag1 = (JSONObject) jsonobj.get("1");
					if (ObjectTag1.has("datas")) {
						JSONArray dataArrays = ObjectTag1.getJSONArray("datas");
						for (int i = 0; i < dataArrays.length(); i++) {
							JSONObject dataObject = dataArrays
									.getJSONObject(i);
							KindsBean kindsBean = new KindsBean();
							if (dataObject.has("name")) {
								kindsBean.setName(dataObject.getString("name"));
							}

							if (dataObject.has("intro")) {
								kindsBean
										.setIntro(dataObject.getString("intro"));
							}
							if (dataObject.has("price")) {
								// KindsBean stores price and count as ints, while GroupItem below
								// keeps price as a string.
								kindsBean.setPrice(dataObject.getInt("price"));
							}
							if (dataObject.has("kid")) {
								kindsBean.setKid(dataObject.getString("kid"));
							}
							if (dataObject.has("type")) {
								kindsBean.setType(dataObject.getString("type"));
							}
							if (dataObject.has("id")) {
								kindsBean.setId(dataObject.getString("id"));
							}
							if (dataObject.has("count")) {
								kindsBean.setCount(dataObject.getInt("count"));
							}
							// Kinds are added through getKindsList rather than by setting a new
							// list, so they accumulate on the info in datas order.
							cinemaFavInfo.getKindsList().add(kindsBean);
						}
					}
				}

				if (jsonobj.has("2")) {
					JSONObject jsonObject2 = jsonobj.getJSONObject("2");
					if (jsonObject2.has("datas")) {
						JSONArray dataArrays = jsonObject2
								.getJSONArray("datas");
						for (int i = 0; i < dataArrays.length(); i++) {
							JSONObject dataObject = dataArrays
									.getJSONObject(i);
							GroupItem groupItem = new GroupItem();
							if (dataObject.has("source")) {
								groupItem.setSource(dataObject
										.getString("source"));
							}

							if (dataObject.has("value")) {
								groupItem.setValue(dataObject.getString("value"));
							}
							if (dataObject.has("price")) {
								groupItem.setPrice(dataObject.getString("price"));
							}
							if (dataObject.has("id")) {
								groupItem.setId(dataObject.getString("id"));
							}
							// Group items are likewise added through getGroupItemList, in datas
							// order.
							cinemaFavInfo.getGroupItemList().add(groupItem);

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			return result;
		}
		return null;
	}
	
	
	/**
	 * get group detial from server
	 * @param json
	 * @return
	 */
	public static ResultData getGroupDetail(String json) {
		// Reads one FilmGroup from data, where all ten fields are required and second is a long.
		// On failure the holder is returned without a list, not null.
		if (null != json && !"".equals(json)) {
			ResultData<FilmGroup> result = new ResultData<FilmGroup>();
			ArrayList<FilmGroup> mFilmGroupsList = new ArrayList<FilmGroup>();
			try {
				FilmGroup filmGroup = new FilmGroup();
				JSONObject jsonobj = new JSONObject(json);
				JSONObject objjson = jsonobj.getJSONObject("data");
				filmGroup.setAddr(objjson.getString("addr"));
				filmGroup.setBought(objjson.getString("bought"));
				filmGroup.setImg(objjson.getString("img"));
				filmGroup.setIntro(objjson.getString("intro"));
				filmGroup.setLat(objjson.getString("lat"));
				filmGroup.setLng(objjson.getString("lng"));
				filmGroup.setTel(objjson.getString("tel"));
				filmGroup.setUrl(objjson.getString("url"));
				filmGroup.setTitle(objjson.getString("title"));
				filmGroup.setSecond(objjson.getLong("second"));
				mFilmGroupsList.add(filmGroup);
				// The list is set only after every field is read, so callers must check the list,
				// not just the holder.
				result.setArrayList(mFilmGroupsList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}
	
	
	/**
	 * get feature list from netword json
	 * @param json
	 * @return
	 */
	public static ResultData<Features> getFeatureList(String json) {
		LogUtils.log("test-json", json);
		if (null != json && !"".equals(json)) {
			ResultData<Features> result = new ResultData<Features>();
			ArrayList<Features> list_features = new ArrayList<Features>();
			try {
				JSONObject jsonobj = new JSONObject(json);
				// total is set before items is read. A later failure therefore still returns the
				// holder with its total but without a list.
				result.setTotal(jsonobj.getInt("total"));
				JSONArray items = jsonobj.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					Features features = new Features();
					JSONObject obj = (JSONObject) items.get(i);
					// Each item needs both name and url; a missing one stops the parse and
					// discards the features already read.
					features.setName(obj.getString("name"));
					features.setUrl(obj.getString("url"));
					list_features.add(features);
				}
				result.setArrayList(list_features);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}

	
	/**
	 * parse FilmIllustration bean from json
	 * @param json
	 * @return
	 */
	public static ResultData getFilmIllustration(String json){
		// StringUtils.isEmpty decides the early null here, instead of the inline null and
		// empty-string checks used by the older methods.
		if(StringUtils.isEmpty(json)){
			return  null;
		}
		ResultData<FilmIllustration> result = new ResultData<FilmIllustration>();
		ArrayList<FilmIllustration> filmInstraionlist = new ArrayList<FilmIllustration>();
		try {
			FilmIllustration filmIllustration = new FilmIllustration();
			JSONObject jsonObject = new JSONObject(json);
			// Without data, the holder is returned with no list set. name, director, actor, type
			// and intro are each optional.
			if(jsonObject.has("data")){
				JSONObject jsonOData = jsonObject.getJSONObject("data");
				if(jsonOData.has("name")){
					filmIllustration.setName(jsonOData.getString("name"));
				}
				if(jsonOData.has("director")){
					filmIllustration.setDirector(jsonOData.getString("director"));
				}
				if(jsonOData.has("actor")){
					filmIllustration.setActor(jsonOData.getString("actor"));
				}
				if(jsonOData.has("type")){
					filmIllustration.setType(jsonOData.getString("type"));
				}
				if(jsonOData.has("intro")){
					filmIllustration.setIntro(jsonOData.getString("intro"));
				}
				filmInstraionlist.add(filmIllustration);
				result.setArrayList(filmInstraionlist);
				
			}	
		} catch (Exception e) {
			// Parse errors return null without printing the stack trace.
			return null;
		}
		return result;	
	}
	
	/**
	 * Reads an AllMark with total, score and a series of dated marks. The holder's list is set
	 * only when datas is present; otherwise the holder comes back with no list.
	 */
	public static ResultData getMarkList(String json){
		if(StringUtils.isEmpty(json)){
			return  null;
		}
		ResultData<AllMark> result = new ResultData<AllMark>();
		ArrayList<AllMark> filmInstraionlist = new ArrayList<AllMark>();
		try {
			AllMark allMark = new AllMark();
			JSONObject jsonObject = new JSONObject(json);
			//total, score, datas - > k v
			if(jsonObject.has("total")){
				allMark.setTotal(jsonObject.getInt("total"));
			}
			if(jsonObject.has("score")){
				allMark.setScore(jsonObject.getInt("score"));
			}
			if(jsonObject.has("datas")){
				ArrayList<MarkBean> markBeanList = new ArrayList<MarkBean>(); 
				JSONArray dataArray = jsonObject.getJSONArray("datas");
				for(int i = 0; i < dataArray.length(); i++){
					MarkBean markBean = new MarkBean();
					JSONObject data = dataArray.getJSONObject(i);
					// k becomes the mark's date as text and v its int value. For example, {"v":4}
					// gives markvalue 4 and leaves the date unset.
					if(data.has("k")){
						markBean.setDate(data.getString("k"));
					}
					if(data.has("v")){
						markBean.setMarkvalue(data.getInt("v"));
					}
					markBeanList.add(markBean);
				}
				allMark.setMarkBeanList(markBeanList);
				filmInstraionlist.add(allMark);
				result.setArrayList(filmInstraionlist);
				
			}	
		} catch (Exception e) {
			return null;
		}
		return result;	
	}
	
	/**
	 * Parses head the same way as getCancellPayState and also copies an optional total onto the
	 * holder. Unlike that method, a failure here returns null.
	 */
	public static ResultData deleteMarkList(String json) {
		if (json != null && !"".equals(json)) {
			ResultData data = null;
			ResultData<RequestState> result = new ResultData<RequestState>();
			ArrayList<RequestState> listState = new ArrayList<RequestState>();
			try {
				RequestState state = new RequestState();
				JSONObject jsonobj = new JSONObject(json);
				if (jsonobj.has("total")) {
					result.setTotal(jsonobj.getInt("total"));
				}
				if (jsonobj.has("head")) {
					JSONObject jsonOHead = jsonobj.getJSONObject("head");
					if (jsonOHead.has("code")) {
						int code = jsonOHead.getInt("code");
						state.setCode(code);
					}
					if (jsonOHead.has("message")) {
						String message = jsonOHead.getString("message");
						state.setMessage(message);
					}
				}
				listState.add(state);
				result.setArrayList(listState);
			} catch (Exception e) {
				e.printStackTrace();
				return data;
			}
			return result;
		}
		return null;
	}
	
	/**
	 * 特惠和热门fav
	 * 
	 */
	public static ResultData getHottestFav(String response){
		// Converts the results array into Ticket objects. total and every ticket field are
		// optional, and an entry with none of them still yields a Ticket with default values.
		if (StringUtils.isEmpty(response)) {

			return null;
		}
		LogUtils.log("test", "json="+response);
		ResultData<Ticket> result = new ResultData<Ticket>();
		ArrayList<Ticket> listCouponsInfo = new ArrayList<Ticket>();
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.has("total")) {
				result.setTotal(obj.getInt("total"));
			}
			if (obj.has("results")) {
				JSONArray couponArray = obj.getJSONArray("results");
				// Tickets are collected in a temporary list and copied over only after the loop
				// completes.
				ArrayList<Ticket> tickets = new ArrayList<Ticket>();
				for (int i = 0; i < couponArray.length(); i++) {
					Ticket ticket = new Ticket();
					JSONObject couponObject = (JSONObject) couponArray.get(i);
					if (couponObject.has("endTime")) {
						// The JSON keys are camelCase, while Ticket uses its own field names:
						// endTime to end_time, couponTitle to title, couponId (int) to id and
						// useType to use_type; the shop's shopName and shopId also fill branch_name
						// and branch_id, the names the coupon's detail screen reads.
						ticket.end_time = couponObject.getLong("endTime");
					}
					
					if (couponObject.has("aTime")) {
						// aTime and endTime are read as longs, while couponId, useType, useful,
						// useless and download are read as ints.
						ticket.aTime = couponObject.getLong("aTime");
					}

					if (couponObject.has("couponTitle")) {
						ticket.title = couponObject.getString("couponTitle");
					}

					if (couponObject.has("couponId")) {
						ticket.id = couponObject.getInt("couponId");
					}

					if (couponObject.has("source")) {
						ticket.source = couponObject.getString("source");
					}

					if (couponObject.has("useType")) {
						ticket.use_type = couponObject.getInt("useType");
					}

					if (couponObject.has("useful")) {
						ticket.useful = couponObject.getInt("useful");
					}

					if (couponObject.has("useless")) {
						ticket.useless = couponObject.getInt("useless");
					}

					if (couponObject.has("description")) {
						ticket.description = couponObject
								.getString("description");
					}

					if (couponObject.has("download")) {
						ticket.download = couponObject.getInt("download");
					}

					if (couponObject.has("shopName")) {
						ticket.shopName = ticket.branch_name = couponObject.getString("shopName");
					}

					if (couponObject.has("brandId")) {
						ticket.brandId = couponObject.getString("brandId");
					}

					if (couponObject.has("shopId")) {
						ticket.shopId = ticket.branch_id = couponObject.getString("shopId");
					}

					if (couponObject.has("telno")) {
						ticket.telno = couponObject.getString("telno");
					}

					tickets.add(ticket);
				}
				listCouponsInfo.addAll(tickets);
			}

			// This is reached only when every ticket parses. Any exception skips it and is
			// swallowed without printing, so the holder comes back with at most its total and no
			// list.
			result.setArrayList(listCouponsInfo);
		} catch (Exception e) {

		}
		return result;
	}
	
	
	/**
	 * Parses the results array into four lists on the holder: reasons in the first, shops in the
	 * second, coupons in the third and like states in the fourth. Only malformed JSON or a missing
	 * results array stops the parse before the loop.
	 */
	public static ResultData getYouHuiList(String json) {
		if (null != json && !"".equals(json)) {
			ResultData<Results_YouHui> info = new ResultData<Results_YouHui>();

			try {
				JSONObject jsonobj = new JSONObject(json);

				if (jsonobj.has("total")) {
					info.setTotal(jsonobj.getInt("total"));
				}

				// results is required. total is optional and set first, so it survives a later
				// failure.
				JSONArray array = jsonobj.getJSONArray("results");

				// raw lists: the result holder is typed for Results_YouHui but carries mixed lists
				ArrayList litofYouHuis = new ArrayList<String>();
				ArrayList listOfShops = new ArrayList<Shop_YouHui>();
				ArrayList listofCoupons = new ArrayList<Coupon_YouHui>();
				ArrayList listOfLikeStatus = new ArrayList<LikeStatus>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					// Every result adds one reason, an empty string when it is missing, so the
					// reason list's index matches the results index. For example, three results
					// give three reasons.
					if (obj.has("reason")) {
						String reason = obj.getString("reason");
						litofYouHuis.add(reason);
					} else {
						
						litofYouHuis.add("");
					}

					// Coupons, shops and like states are added only when present, so their lists
					// can be shorter than the reason list and their indexes need not match it. For
					// example, results [shop and coupon, shop only] give two shops but one coupon.
					if (obj.has("coupon")) {
						Coupon_YouHui coupon_YouHui = new Coupon_YouHui();
						JSONObject jsonObject = obj.getJSONObject("coupon");
						if (jsonObject.has("description")) {
							coupon_YouHui.setDescription(jsonObject.getString("description"));
						}else{
							coupon_YouHui.setDescription("");
						}
						
						// Apart from description, every coupon field is required. A missing one
						// aborts the whole parse, so none of the four lists is set.
						coupon_YouHui.setEndTime(jsonObject.getLong("endTime"));
						coupon_YouHui.setId(jsonObject.getString("id"));
						coupon_YouHui.setImage(jsonObject.getString("image"));
						coupon_YouHui.setSource(jsonObject.getString("source"));
						coupon_YouHui.setTitle(jsonObject.getString("title"));
						coupon_YouHui.setUsefull(jsonObject.getInt("useful"));
						coupon_YouHui.setUseless(jsonObject.getInt("useless"));
						coupon_YouHui.setUseType(jsonObject.getInt("useType"));

						listofCoupons.add(coupon_YouHui);

					}

					if (obj.has("shop")) {
						Shop_YouHui shop_YouHui = new Shop_YouHui();

						JSONObject jsonOShop = obj.getJSONObject("shop");
						// id, like, name, star and view are required. price defaults to null, icon
						// to "其他", distance to -1 and tag stays unset when absent. star is read as
						// a long and distance as an int.
						shop_YouHui.setId(jsonOShop.getString("id"));
						shop_YouHui.setLike(jsonOShop.getInt("like"));
						shop_YouHui.setName(jsonOShop.getString("name"));
						
						if(jsonOShop.has("price")){
							shop_YouHui.setPrice(jsonOShop.getString("price"));
						}else{
							shop_YouHui.setPrice(null);
						}
						shop_YouHui.setStar(jsonOShop.getLong("star"));
						shop_YouHui.setView(jsonOShop.getInt("view"));
						if(jsonOShop.has("tag")){
							shop_YouHui.setTag(jsonOShop.getString("tag"));
						}
						
						if(jsonOShop.has("icon")){
							shop_YouHui.setIcon(jsonOShop.getString("icon"));
						}else{
							shop_YouHui.setIcon("其他");
						}
						
						if(jsonOShop.has("distance")){
							shop_YouHui.setDistance(jsonOShop.getInt("distance"));
						}else{
							
							shop_YouHui.setDistance(-1);
						}
						
						listOfShops.add(shop_YouHui);
					}

					if (obj.has("likeStatus")) {
						LikeStatus likeStatus = new LikeStatus();
						JSONObject jsonOLike = obj.getJSONObject("likeStatus");

						// like is read as a string, and likePhotos is a required array.
						likeStatus.setLike(jsonOLike.getString("like"));
						JSONArray jArray = jsonOLike.getJSONArray("likePhotos");

						ArrayList<String> imgUrls = new ArrayList<String>();
						for (int j = 0; j < jArray.length(); j++) {
							imgUrls.add(jArray.get(j).toString());
							// setArrayList runs once per photo with the same list, so the bean
							// ends up with the full list. When likePhotos is empty, setArrayList
							// is never called.
							likeStatus.setArrayList(imgUrls);
						}

						listOfLikeStatus.add(likeStatus);

					}
				}

				// All four lists are set only after the loop. An exception is printed and leaves
				// the holder with at most its total.
				info.setArrayList(litofYouHuis);
				info.setArrayList2(listOfShops);
				info.setArrayList3(listofCoupons);
				info.setArrayList4(listOfLikeStatus);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return info;

		}
		return null;
	}

}
