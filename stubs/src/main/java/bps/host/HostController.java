/* Stand-in for the host platform's own pages: sign-in, the start page and stored files. */
package bps.host;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ControllerAdvice;

import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.admin.model.BPSFile;

@Controller
public class HostController {

    @PersistenceContext
    private EntityManager em;

    @RequestMapping("/login")
    public String login() {
        return "host/login";
    }

    @RequestMapping("/")
    public String index() {
        return "host/index";
    }

    /** The stored file of that guid, inline or, with download=true, as an attachment. */
    @RequestMapping("/files/{guid}")
    @Transactional(readOnly = true)
    public ResponseEntity<byte[]> file(@PathVariable String guid, @RequestParam(defaultValue = "false") boolean download) {
        final List<BPSFile> files = em.createQuery("select f from BPSFile f where f.guid = :g", BPSFile.class)
                .setParameter("g", guid).getResultList();
        if (files.isEmpty()) return ResponseEntity.notFound().build();
        final BPSFile file = files.get(0);
        final byte[] bytes = file.getBytes() == null ? new byte[0] : file.getBytes();
        return ResponseEntity.ok()
                .contentType(MediaType.valueOf(file.getMimeType() == null ? "application/octet-stream" : file.getMimeType()))
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.builder(download ? "attachment" : "inline")
                        .filename(file.getName() == null ? guid : file.getName()).build().toString())
                .body(bytes);
    }

    /** A BPException shows its message: as JSON to the host script, else on the error page. */
    @ControllerAdvice
    public static class Errors {

        @ExceptionHandler(BPException.class)
        public Object bpException(BPException e, HttpServletRequest request) {
            if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))
                    || String.valueOf(request.getHeader("Accept")).contains("application/json")) {
                return ResponseEntity.ok(JSONUtils.error(e.getMessage()));
            }
            final org.springframework.web.servlet.ModelAndView mav = new org.springframework.web.servlet.ModelAndView("host/error", HttpStatus.BAD_REQUEST);
            mav.addObject("message", e.getMessage());
            return mav;
        }
    }
}
