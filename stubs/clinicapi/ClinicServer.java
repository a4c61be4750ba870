package clinicapi;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the clinic web API that net/Api talks to: a small server on 127.0.0.1 that keeps
 * practices, branches, practitioners, categories, patients and bookings in memory (seeded from
 * seed.json), computes free times from working hours, category lengths and bookings, checks
 * passwords and the session cookie, and serves practitioner photos as generated PNGs.
 * Run by hand: java clinicapi.ClinicServer [port]; -Dclinicapi.seed=path picks another seed file.
 * It speaks plain HTTP over a ServerSocket because the app looks for the header "Set-Cookie" in
 * exactly that case, which the JDK's HttpServer would send as "Set-cookie".
 */
public class ClinicServer {

	public static class Practice { public String id, name, address, phone, email; public List<Branch> branches; }

	public static class Branch { public String id, practice, code, name, address, phone, email, url; public double lat, lng; }

	public static class Practitioner { public String id, name, type, branch, from, to; public List<String> professions; public List<Integer> days; }

	public static class Category { public String type, practice, name, description, question; public int duration; }

	public static class Patient {
		public String id, firstName, lastName, dob, email, password, mobile, address, suburb, state, postcode, familyOf, preferred;
		public List<String> practices;
	}

	public static class Booking { public String id, patient, practitioner, type, at, question; }

	public static final String COOKIE = "CLINICSESSION";
	private static final Set<String> PUBLIC = Set.of("checkdevice", "updateapn", "globals", "login", "resetpassword",
			"check_patient", "register_patient", "new_patient", "facilitators_range");
	private static final DateTimeFormatter AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	public Map<String, String> globals;
	public int bookingWeeks;
	public List<Practice> practices;
	public List<Practitioner> practitioners;
	public List<Category> categories;
	public List<Patient> patients;
	public List<Booking> bookings;
	/** session token -> patient id */
	public final transient Map<String, String> sessions = new HashMap<>();
	/** The path and query of the last request, as it came on the request line. */
	public transient volatile String lastTarget;
	/** every updateapn received, in order: {uuid, token} */
	public final transient List<String[]> apnUpdates = new ArrayList<>();
	private transient ServerSocket mSocket;
	private transient int mSeq = 1000;

	public static ClinicServer start(int port) throws IOException {
		String seed = Files.readString(Path.of(System.getProperty("clinicapi.seed", "stubs/clinicapi/seed.json")));
		ClinicServer s = new Gson().fromJson(seed, ClinicServer.class);
		for (Practice f : s.practices)
			for (Branch b : f.branches)
				b.practice = f.id;
		// seed bookings are given as "+days HH:mm" from today
		for (Booking b : s.bookings)
			if (b.at.startsWith("+"))
				b.at = LocalDate.now().plusDays(Integer.parseInt(b.at.substring(1, b.at.indexOf(' ')))) + b.at.substring(b.at.indexOf(' '));
		s.mSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(s::serve, "clinicapi");
		thread.setDaemon(true);
		thread.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
		Thread.currentThread().join(); // serves until the process is stopped
	}

	public String url() {
		return "http://127.0.0.1:" + mSocket.getLocalPort() + "/web/";
	}

	public void stop() throws IOException {
		mSocket.close();
	}

	public Patient patientByEmail(String email) {
		return patients.stream().filter(p -> email.equalsIgnoreCase(p.email)).findFirst().orElse(null);
	}

	/** One request per connection, answered in turn; parameters come in the query or a posted form. */
	private void serve() {
		while (!mSocket.isClosed())
			try (Socket socket = mSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				String target = in.readLine().split(" ")[1];
				lastTarget = target;
				String token = null;
				int length = 0;
				for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
					if (line.toLowerCase(Locale.US).startsWith("content-length:"))
						length = Integer.parseInt(line.substring(15).trim());
					if (line.toLowerCase(Locale.US).startsWith("cookie:"))
						for (String c : line.substring(7).split(";"))
							if (c.trim().startsWith(COOKIE + "="))
								token = c.trim().substring(COOKIE.length() + 1);
				}
				char[] form = new char[length];
				for (int n = 0; n < length; )
					n += in.read(form, n, length - n);
				if (length > 0)
					target += (target.contains("?") ? "&" : "?") + new String(form);
				String[] setCookie = new String[1];
				byte[] body = target.startsWith("/photo/") ? photo(target) : json(target, token, setCookie);
				String head = "HTTP/1.1 200 OK\r\nContent-Type: " + (target.startsWith("/photo/") ? "image/png" : "application/json; charset=utf-8")
						+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n"
						+ (setCookie[0] == null ? "" : "Set-Cookie: " + setCookie[0] + "\r\n") + "\r\n";
				socket.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
				socket.getOutputStream().write(body);
			} catch (Exception e) {
				if (!mSocket.isClosed())
					e.printStackTrace();
			}
	}

	private byte[] json(String target, String token, String[] setCookie) {
		Map<String, String> q = new HashMap<>();
		if (target.contains("?"))
			for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		Object body;
		try {
			body = answer(q.getOrDefault("request_type", ""), q, token, setCookie);
		} catch (RuntimeException e) {
			body = fail(2, "Bad request: " + e);
		}
		return new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
	}

	private Object answer(String type, Map<String, String> q, String token, String[] setCookie) {
		Patient me = patient(sessions.get(token));
		if (me == null && !PUBLIC.contains(type))
			return fail(3, "Your session has ended, please log in again");
		Double lat = q.containsKey("latitude") ? Double.valueOf(q.get("latitude")) : null;
		Double lng = q.containsKey("longitude") ? Double.valueOf(q.get("longitude")) : null;
		switch (type) {
		case "checkdevice":
			return m("error", 1, "APN", apnUpdates.stream().anyMatch(a -> a[0].equals(q.get("uuid")) && !a[1].isEmpty() && !a[1].equals("null")) ? 1 : 0);
		case "updateapn":
			apnUpdates.add(new String[] { q.get("uuid"), q.get("token") });
			return m("error", 1);
		case "globals":
			return globals.entrySet().stream().map(e -> m("name", e.getKey(), "value", e.getValue())).collect(Collectors.toList());
		case "login": {
			Patient p = patientByEmail(q.get("email"));
			if (p == null || p.password == null || !p.password.equals(q.get("password")))
				return fail(2, "The email address or password is incorrect");
			String t = UUID.randomUUID().toString();
			sessions.put(t, p.id);
			setCookie[0] = COOKIE + "=" + t + "; Path=/; HttpOnly";
			return m("error", 1, "firstname", p.firstName, "lastname", p.lastName, "patient_id", p.id, "defaultPractice", p.practices.get(0));
		}
		case "signout":
			sessions.remove(token);
			return m("error", 1);
		case "resetpassword": {
			Patient p = patientByEmail(q.get("email"));
			return p != null && p.password != null ? m("error", 1) : fail(2, "No account uses this email address");
		}
		case "check_patient":
			return m("error", 1, "patient", patients.stream()
					.filter(p -> q.containsKey("email") ? q.get("email").equalsIgnoreCase(p.email)
							: p.firstName.equalsIgnoreCase(q.get("firstName")) && p.lastName.equalsIgnoreCase(q.get("lastName")) && p.dob.equals(q.get("dob")))
					.map(p -> m("id", p.id, "email", p.email, "first_name", p.firstName, "last_name", p.lastName,
							"registered", p.password != null, "facilitator", practiceJson(practice(p.practices.get(0)), null)))
					.collect(Collectors.toList()));
		case "register_patient": {
			Patient p = patient(q.get("id"));
			if (p == null || p.password != null)
				return fail(2, "This patient cannot be registered");
			if (!q.get("password").equals(q.get("password_confirmation")))
				return fail(2, "The passwords do not match");
			p.password = q.get("password");
			if (q.containsKey("email"))
				p.email = q.get("email");
			return m("error", 0);
		}
		case "new_patient": {
			if (patientByEmail(q.get("email")) != null)
				return fail(2, "An account already uses this email address");
			Patient p = new Patient();
			p.id = String.valueOf(++mSeq);
			p.firstName = q.get("fname");
			p.lastName = q.get("lname");
			p.dob = LocalDate.parse(q.get("dob"), DateTimeFormatter.ofPattern("dd/MM/yyyy")).toString();
			p.email = q.get("email");
			p.password = q.get("password");
			p.mobile = q.get("mobilenumber");
			p.address = q.get("streetadress");
			p.suburb = q.get("suburb");
			p.state = q.get("state");
			p.postcode = q.get("postcode");
			p.practices = new ArrayList<>(List.of(practice(q.get("facilitator_id")).id));
			patients.add(p);
			return m("error", 1, "patient_id", p.id);
		}
		case "updatepassword":
			if (!q.get("old_password").equals(me.password))
				return fail(2, "The current password is incorrect");
			me.password = q.get("password");
			return m("error", 1);
		case "updateprofile": {
			Patient p = patientByEmail(q.get("email"));
			if (p != null && p != me)
				return fail(2, "Another account already uses this email address");
			me.email = q.get("email");
			return m("error", 1);
		}
		case "patients":
			return m("error", 1, "booking_for", family(me).stream()
					.map(p -> m("name", p.firstName + " " + p.lastName, "patient_id", p.id)).collect(Collectors.toList()));
		case "patient_of":
			return m("error", 1, "practices", patient(q.get("patientID")).practices.stream()
					.map(id -> practiceJson(practice(id), null)).collect(Collectors.toList()));
		case "branches_range": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (String id : patient(q.get("patient_id")).practices)
				for (Branch b : practice(id).branches)
					list.add(branchJson(b, lat == null ? null : km(lat, lng, b)));
			if (lat != null)
				list.sort(Comparator.comparing(b -> (Double) b.get("distance")));
			return m("error", 1, "branches", list);
		}
		case "facilitators_range": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Practice f : practices) {
				Double d = lat == null ? null : f.branches.stream().map(b -> km(lat, lng, b)).min(Double::compare).get();
				if (d == null || d <= Double.parseDouble(q.get("distance")))
					list.add(practiceJson(f, d));
			}
			if (lat != null)
				list.sort(Comparator.comparing(f -> (Double) f.get("distance")));
			return m("error", 1, "facilitators", list);
		}
		case "categories": {
			String practiceId = q.containsKey("branchID") ? branch(q.get("branchID")).practice
					: q.containsKey("practitionerID") ? branch(practitioner(q.get("practitionerID")).branch).practice : q.get("facilitator_id");
			return m("error", 1, "categories", categories.stream().filter(c -> c.practice.equals(practiceId))
					.map(c -> m("type", c.type, "name", c.name, "duration", c.duration, "description", c.description, "question", c.question))
					.collect(Collectors.toList()));
		}
		case "practitioners": {
			if (!q.containsKey("bookingType"))
				return m("error", 1, "practitioners", practitioners.stream()
						.filter(p -> q.containsKey("branchID") ? p.branch.equals(q.get("branchID")) : branch(p.branch).practice.equals(q.get("facilitator_id")))
						.map(this::practitionerJson).collect(Collectors.toList()));
			// any doctor: those who offer the type (at the branch, if given), first free time first
			Category c = category(q.get("bookingType"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Practitioner p : practitioners)
				if (branch(p.branch).practice.equals(c.practice) && (!q.containsKey("branchID") || p.branch.equals(q.get("branchID")))) {
					LocalDateTime next = next(p, c.duration);
					if (next != null) {
						Map<String, Object> json = practitionerJson(p);
						json.put("nextAppointment", m("date", next.toLocalDate().toString(), "time", next.format(HM)));
						list.add(json);
					}
				}
			list.sort(Comparator.comparing(j -> ((Map<?, ?>) j.get("nextAppointment")).values().toString()));
			return m("error", 1, "practitioners", list);
		}
		case "preferred_practitioner": {
			Patient p = patient(q.get("id"));
			if (q.containsKey("practitioner_id")) {
				if (practitioner(q.get("practitioner_id")) == null)
					return fail(2, "Unknown practitioner");
				p.preferred = q.get("practitioner_id");
			}
			return m("error", 0, "preferred_practitioner", p.preferred == null ? null : practitionerJson(practitioner(p.preferred)));
		}
		case "appointments2":
		case "appointments_week":
		case "appointments_month": {
			Practitioner p = practitioner(q.get("practitionerID"));
			int duration = category(q.get("bookingType")).duration;
			LocalDate date = LocalDate.parse(q.get("date"));
			if (type.equals("appointments2"))
				return m("error", 1, "availableBookings", m("currDay", free(p, duration, date)));
			LocalDate end = date.plusDays(6);
			if (type.equals("appointments_month")) {
				date = date.isBefore(LocalDate.now()) ? LocalDate.now() : date;
				end = date.withDayOfMonth(date.lengthOfMonth());
				end = end.isAfter(lastDay()) ? lastDay() : end;
			}
			LocalDate from = date;
			return m("error", 1, "date", from.toString(), "stopWeeks", bookingWeeks, "stopDate", lastDay().toString(), "availableBookings",
					IntStream.range(0, Math.max(0, (int) (end.toEpochDay() - from.toEpochDay()) + 1))
							.mapToObj(i -> free(p, duration, from.plusDays(i))).collect(Collectors.toList()));
		}
		case "booking": {
			Practitioner p = practitioner(q.get("practitionerID"));
			Category c = category(q.get("bookingType"));
			Patient patient = patient(q.get("bookingFor"));
			if (!family(me).contains(patient))
				return fail(2, "You cannot book for this patient");
			LocalDateTime at = LocalDateTime.parse(q.get("dateTime").substring(0, 16), AT);
			if (!free(p, c.duration, at.toLocalDate()).contains(at.format(HM)))
				return fail(2, "This time is no longer available, please choose another");
			Booking b = new Booking();
			b.id = String.valueOf(++mSeq);
			b.patient = patient.id;
			b.practitioner = p.id;
			b.type = c.type;
			b.at = at.format(AT);
			b.question = q.get("questionResponse");
			bookings.add(b);
			return m("error", 1, "bookingID", b.id);
		}
		case "cancelbooking": {
			List<Patient> family = family(me);
			if (!bookings.removeIf(b -> b.id.equals(q.get("bookingID")) && family.contains(patient(b.patient))))
				return fail(2, "This appointment was not found");
			return m("error", 1);
		}
		case "currentbookings": {
			List<Patient> family = family(me);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Booking b : bookings) {
				Patient pt = patient(b.patient);
				Practitioner p = practitioner(b.practitioner);
				Category c = category(b.type);
				Branch br = branch(p.branch);
				LocalDateTime at = LocalDateTime.parse(b.at, AT);
				if (family.contains(pt) && at.plusMinutes(c.duration).isAfter(LocalDateTime.now()))
					list.add(m("bookingID", b.id, "patientName", pt.firstName + " " + pt.lastName, "appointmentType", c.name,
							"practitionerName", p.name, "practitionerLocation", br.address, "practitionerPhoto", photoUrl(p),
							"booking_type", c.type, "booking_length", c.duration,
							"datetime", at.format(DateTimeFormatter.ofPattern("EEE d MMM yyyy, h:mm a", Locale.US)),
							"datetime_unformatted", b.at + ":00", "firstName", pt.firstName, "lastName", pt.lastName,
							"practitionerBranch", br.name, "practitionerType", p.type));
			}
			return m("error", 1, "appointments", list);
		}
		default:
			return fail(2, "Unknown request_type " + type);
		}
	}

	/** Start times ("HH:mm") of the free slots of a practitioner on a day for a category length. */
	private List<String> free(Practitioner p, int duration, LocalDate day) {
		List<String> times = new ArrayList<>();
		if (!p.days.contains(day.getDayOfWeek().getValue()) || day.isAfter(lastDay()))
			return times;
		LocalDateTime end = day.atTime(LocalTime.parse(p.to));
		for (LocalDateTime t = day.atTime(LocalTime.parse(p.from)); !t.plusMinutes(duration).isAfter(end); t = t.plusMinutes(duration)) {
			LocalDateTime s = t;
			if (s.isAfter(LocalDateTime.now()) && bookings.stream().noneMatch(b -> b.practitioner.equals(p.id)
					&& LocalDateTime.parse(b.at, AT).isBefore(s.plusMinutes(duration))
					&& LocalDateTime.parse(b.at, AT).plusMinutes(category(b.type).duration).isAfter(s)))
				times.add(s.format(HM));
		}
		return times;
	}

	private LocalDateTime next(Practitioner p, int duration) {
		for (LocalDate d = LocalDate.now(); !d.isAfter(lastDay()); d = d.plusDays(1)) {
			List<String> times = free(p, duration, d);
			if (!times.isEmpty())
				return d.atTime(LocalTime.parse(times.get(0)));
		}
		return null;
	}

	private LocalDate lastDay() {
		return LocalDate.now().plusWeeks(bookingWeeks);
	}

	private List<Patient> family(Patient me) {
		return patients.stream().filter(p -> p == me || me.id.equals(p.familyOf)).collect(Collectors.toList());
	}

	private Patient patient(String id) {
		return patients.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}

	private Practice practice(String id) {
		return practices.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}

	private Branch branch(String id) {
		return practices.stream().flatMap(p -> p.branches.stream()).filter(b -> b.id.equals(id)).findFirst().orElse(null);
	}

	private Practitioner practitioner(String id) {
		return practitioners.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}

	private Category category(String type) {
		return categories.stream().filter(c -> c.type.equals(type)).findFirst().orElse(null);
	}

	private Map<String, Object> practiceJson(Practice f, Double distance) {
		return m("id", f.id, "business_name", f.name, "business_address", f.address, "business_phone", f.phone,
				"business_email", f.email, "active", "1", "distance", distance);
	}

	private Map<String, Object> branchJson(Branch b, Double distance) {
		return m("id", b.id, "facilitator_id", b.practice, "branch_code", b.code, "active", true, "name", b.name, "address", b.address,
				"phone", b.phone, "email", b.email, "clinic_url", b.url, "distance", distance);
	}

	private Map<String, Object> practitionerJson(Practitioner p) {
		return m("id", p.id, "fullname", p.name, "practitionerPhoto", photoUrl(p), "practitionerType", p.type,
				"practitionerBranch", branch(p.branch).name, "branchID", p.branch,
				"professions", p.professions.stream().map(n -> m("name", n)).collect(Collectors.toList()));
	}

	private String photoUrl(Practitioner p) {
		return "http://127.0.0.1:" + mSocket.getLocalPort() + "/photo/" + p.id + ".png";
	}

	/** Great-circle distance in km, to one decimal. */
	private static double km(double lat, double lng, Branch b) {
		double dLat = Math.toRadians(b.lat - lat), dLng = Math.toRadians(b.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
	}

	/** A 64x64 PNG: a disc in a colour of the practitioner's own on white. */
	private static byte[] photo(String path) throws IOException {
		int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 28 * 28 ? rgb : 0xffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	private static Map<String, Object> fail(int error, String reason) {
		return m("error", error, "reason", reason);
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}
}
